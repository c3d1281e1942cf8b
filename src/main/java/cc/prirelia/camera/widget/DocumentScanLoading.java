/*
 * Draws an animated page outline with a folded corner and three text lines, tracing each stroke
 * progressively in an endless loop. Four ValueAnimators run one after another, and each end
 * listener starts the next: outline, first line, second line, third line, then a 500 ms pause
 * before the outline starts again. Each animator writes a progress value from 0 to 1 into a field
 * and invalidates the view. onDraw turns each progress into a prefix of the matching path, using
 * the PathMeasure objects built in onSizeChanged, so drawing depends on a size having been set
 * first.
 */
package cc.prirelia.camera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Nullable;

import cc.prirelia.camera.R;

public class DocumentScanLoading extends View {

  public static final String TAG = DocumentScanLoading.class.getSimpleName();

  public int viewWidth;
  public int viewHeight;

  public Paint paint = new Paint();
  /**
   * These are rebuilt on every size change so that their lengths match the current view
   * dimensions.
   */
  public PathMeasure firstLineMeasure;
  public PathMeasure secondLineMeasure;
  public PathMeasure thirdLineMeasure;
  public PathMeasure outlineMeasure;
  /**
   * The default of 4 px is replaced in init with 1.2 dp converted to pixels. It serves both as the
   * paint's stroke width and as the inset of the outline from the view edges.
   */
  public int strokeWidth = 4;

  //0 外框 1 第一条 2 第二条 3 第三条
  public int phase = 0;

  /**
   * Each progress runs from 0 (nothing drawn) to 1 (the whole path drawn) and is set by its
   * animator's update listener.
   */
  public float firstLineProgress = 0;
  public float secondLineProgress = 0;
  public float thirdLineProgress = 0;
  public float outlineProgress = 0;

  public ValueAnimator firstLineAnimator;
  public ValueAnimator secondLineAnimator;
  public ValueAnimator thirdLineAnimator;
  public ValueAnimator outlineAnimator;

  public DocumentScanLoading(Context context) {
    super(context);

    init(context);
  }

  public DocumentScanLoading(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public DocumentScanLoading(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @Override
  public void onDraw(Canvas canvas) {
    // All four paths are drawn on every frame, each cut to its own progress, so finished strokes
    // stay fully visible while the next one grows.
    drawOutline(canvas);
    drawFirstLine(canvas);
    drawSecondLine(canvas);
    drawThirdLine(canvas);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Height is always four thirds of the given width, whatever the height spec says; a width of
    // 300 gives 400, and integer division truncates, so 301 gives 401.
    int height = width * 4 / 3;
    setMeasuredDimension(width, height);
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;

    // The outline goes up the right edge to a quarter of the height, cuts diagonally to 80% of the
    // width along the top to form the folded corner, then runs along the top, down the left side
    // and along the bottom, inset by strokeWidth from each edge.
    Path outlinePath = new Path();
    outlinePath.moveTo(viewWidth - strokeWidth, viewWidth - strokeWidth);
    outlinePath.lineTo(viewWidth - strokeWidth, viewHeight * 0.25f);
    outlinePath.lineTo(viewWidth * 0.8f, strokeWidth);
    outlinePath.lineTo(strokeWidth, strokeWidth);
    outlinePath.lineTo(strokeWidth, viewHeight - strokeWidth);
    outlinePath.lineTo(viewWidth - strokeWidth, viewHeight - strokeWidth);
    outlineMeasure = new PathMeasure(outlinePath, false);

    // The three text lines all start at 17% of the width and end at 70%, 56% and 40%. They sit at
    // 25%, 45% and 65% of the height, so each line is shorter than the one above it.
    Path firstLinePath = new Path();
    firstLinePath.moveTo(viewWidth * 0.17f, viewHeight * 0.25f);
    firstLinePath.lineTo(viewWidth * 0.7f, viewHeight * 0.25f);
    firstLineMeasure = new PathMeasure(firstLinePath, false);

    Path secondLinePath = new Path();
    secondLinePath.moveTo(viewWidth * 0.17f, viewHeight * 0.45f);
    secondLinePath.lineTo(viewWidth * 0.56f, viewHeight * 0.45f);
    secondLineMeasure = new PathMeasure(secondLinePath, false);

    Path thirdLinePath = new Path();
    thirdLinePath.moveTo(viewWidth * 0.17f, viewHeight * 0.65f);
    thirdLinePath.lineTo(viewWidth * 0.4f, viewHeight * 0.65f);
    thirdLineMeasure = new PathMeasure(thirdLinePath, false);
  }

  private void drawSecondLine(Canvas canvas) {
    Path destPath = new Path();
    float length = secondLineMeasure.getLength();

    // Progress scales the full length into a prefix length; in a 300 px wide view this line spans
    // 0.39 × 300 = 117 px, so a progress of 0.5 draws the first 58.5 px.
    float end = secondLineProgress * length;
    // Passing true makes the segment begin with a moveTo at the line's left end.
    secondLineMeasure.getSegment(0, end, destPath, true);
    // 防止遇见MoveTo不绘制的情况
    destPath.rLineTo(0, 0);

    canvas.drawPath(destPath, paint);
  }

  private void drawThirdLine(Canvas canvas) {
    Path destPath = new Path();
    float length = thirdLineMeasure.getLength();

    float end = thirdLineProgress * length;
    thirdLineMeasure.getSegment(0, end, destPath, true);
    // 防止遇见MoveTo不绘制的情况
    destPath.rLineTo(0, 0);

    canvas.drawPath(destPath, paint);
  }

  private void drawOutline(Canvas canvas) {
    Path destPath = new Path();
    float length = outlineMeasure.getLength();

    float end = outlineProgress * length;
    outlineMeasure.getSegment(0, end, destPath, true);
    // 防止遇见MoveTo不绘制的情况
    destPath.rLineTo(0, 0);

    canvas.drawPath(destPath, paint);
  }

  private void drawFirstLine(Canvas canvas) {
    Path destPath = new Path();
    float length = firstLineMeasure.getLength();

    float end = firstLineProgress * length;
    firstLineMeasure.getSegment(0, end, destPath, true);
    // 防止遇见MoveTo不绘制的情况
    destPath.rLineTo(0, 0);

    canvas.drawPath(destPath, paint);
  }

  private void init(Context context) {
    // This must run before setStrokeWidth below so the paint gets the converted width;
    // onSizeChanged later reads the same value for its insets.
    strokeWidth = dpToPx(context, 1.2f);

    paint.setColor(context.getResources().getColor(R.color.colorWhite));
    paint.setAntiAlias(true);
    paint.setStrokeWidth(strokeWidth);
    paint.setStyle(Paint.Style.STROKE);

    //外框
    outlineAnimator = ValueAnimator.ofFloat(0, 1);
    outlineAnimator.setStartDelay(0);
    //持续时间
    outlineAnimator.setDuration(1500);
    //插值器
    outlineAnimator.setInterpolator(new AccelerateInterpolator());
    outlineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        outlineProgress = (float) valueAnimator.getAnimatedValue();
        invalidate();
      }
    });
    // Line progresses are cleared when the outline begins, so on each repeat the three lines
    // disappear and are redrawn from the start after the outline finishes.
    outlineAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        phase = 1;
        // Starting each animator from the previous one's onAnimationEnd keeps the strokes strictly
        // sequential. One full cycle takes 1500 + 500 + 400 + 300 ms of drawing plus the 500 ms
        // pause, 3200 ms in all.
        firstLineAnimator.start();
      }

      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);

        thirdLineProgress = 0;
        secondLineProgress = 0;
        firstLineProgress = 0;
      }
    });

    //第一行
    firstLineAnimator = ValueAnimator.ofFloat(0, 1);
    firstLineAnimator.setStartDelay(0);
    //持续时间
    firstLineAnimator.setDuration(500);
    //插值器
    firstLineAnimator.setInterpolator(new AccelerateInterpolator());
    firstLineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        firstLineProgress = (float) valueAnimator.getAnimatedValue();
        invalidate();
      }
    });
    firstLineAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        phase = 2;
        secondLineAnimator.start();
      }
    });

    //第二行
    secondLineAnimator = ValueAnimator.ofFloat(0, 1);
    secondLineAnimator.setStartDelay(0);
    //持续时间
    secondLineAnimator.setDuration(400);
    //插值器
    secondLineAnimator.setInterpolator(new AccelerateInterpolator());
    secondLineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        secondLineProgress = (float) valueAnimator.getAnimatedValue();
        invalidate();
      }
    });
    secondLineAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        phase = 3;
        thirdLineAnimator.start();
      }
    });

    //第三行
    thirdLineAnimator = ValueAnimator.ofFloat(0, 1);
    thirdLineAnimator.setStartDelay(0);
    //持续时间
    thirdLineAnimator.setDuration(300);
    //插值器
    thirdLineAnimator.setInterpolator(new AccelerateInterpolator());
    thirdLineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        thirdLineProgress = (float) valueAnimator.getAnimatedValue();
        invalidate();
      }
    });
    thirdLineAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        phase = 0;
        // The finished drawing stays on screen for 500 ms before the outline restarts, and that
        // restart resets the three lines.
        postDelayed(new Runnable() {
          @Override
          public void run() {
            outlineAnimator.start();
          }
        }, 500);
      }
    });

    // Posting defers the first outline animation to the view's message queue rather than starting
    // it inside the constructor.
    startOutlineAnimation();
  }

  private void startOutlineAnimation() {
    post(new Runnable() {
      @Override
      public void run() {
        outlineAnimator.start();
      }
    });
  }

  public static int dpToPx(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds to the nearest pixel. At density 3.0, 1.2 dp gives 3.6
    // + 0.5 = 4.1, so 4 px; at density 2.0 it gives 2.9, so 2 px.
    return (int) (dpValue * scale + 0.5f);
  }
}
