/*
 * A TextView that, when enabled, draws its text twice to get an outline. The first pass draws a
 * thick, fake-bold stroke in strokeColor. The second draws plain fill in fillColor on top. Colours
 * come from constructor arguments or from StrokeTextView XML attributes. Each pass's colour is
 * applied through both the TextView's current-colour field and the shared paint.
 */
package com.melvivo.cn.zhengjianzhao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.melvivo.cn.zhengjianzhao.R;

import java.lang.reflect.Field;

public class StrokeTextView extends AppCompatTextView {

  public int strokeColor;

  public int fillColor;

  /**
   * The view's own paint, so style changes here affect what super.onDraw draws.
   */
  public TextPaint textPaint = getPaint();

  public boolean strokeEnabled = true;

  /**
   * Writes TextView's private mCurTextColor through reflection, then sets the paint colour. If the
   * field can't be written, the error is printed and only the paint colour changes.
   */
  private void setTextColorUseReflection(int color) {
    Field curTextColorField = null;
    try {
      curTextColorField = TextView.class.getDeclaredField("mCurTextColor");
      curTextColorField.setAccessible(true);
      curTextColorField.set(this, color);
      curTextColorField.setAccessible(false);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    textPaint.setColor(color);
  }

  @Override
  public void onDraw(Canvas canvas) {

    // The stroke pass draws first so the fill pass covers its inside, leaving only the border
    // visible. The paint is reset to thin, non-bold, shadow-free fill before the second draw.
    if (strokeEnabled) {
      setTextColorUseReflection(strokeColor);

      textPaint.setStrokeWidth(4);
      textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      textPaint.setFakeBoldText(true);
      textPaint.setShadowLayer(1, 0, 0, 0);

      super.onDraw(canvas);

      setTextColorUseReflection(fillColor);

      textPaint.setStrokeWidth(0);
      textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      textPaint.setFakeBoldText(false);
      textPaint.setShadowLayer(0, 0, 0, 0);
    }

    super.onDraw(canvas);
  }

  /**
   * Setting the colours directly skips XML attributes. strokeEnabled stays true, so the outline is
   * drawn.
   */
  public StrokeTextView(
    Context context,
    int strokeColor,
    int fillColor
  ) {
    super(context);
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
  }

  public StrokeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Attributes missing from XML fall back to 0xffffff for both colours.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
    // 获取自定义属性和默认值
    fillColor =  a
      .getColor(R.styleable.StrokeTextView_textFillColor, 0xffffff);
    strokeColor = a.getColor(R.styleable.StrokeTextView_textStrokeColor, 0xffffff);

    a.recycle();
  }

  public StrokeTextView(
    Context context,
    AttributeSet attrs,
    int defStyleAttr,
    int strokeColor,
    int fillColor
  ) {
    super(context, attrs, defStyleAttr);
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
  }
}
