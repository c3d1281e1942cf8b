/*
 * Previews a photo tiled as many times as it fits on a print sheet. setBitmap stores a private
 * copy of the image plus its size info. onMeasure sets the height from the width, and
 * onSizeChanged derives the view-to-sheet scale and the text baseline. drawTiles then runs on each
 * draw: it lays the copies out in a centred grid, upright or turned by -90 degrees, and adds
 * cut-guide lines, or it draws a no-space message when no copy fits. setPrintSize(5) reads
 * sizeInfo, so setBitmap must come first.
 */
package com.melvivo.cn.zhengjianzhao.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.MakeSizeInfo;

import unnamed.AppLog;

public class PrinterRelativeLayout extends FrameLayout {

  /**
   * View pixels per sheet pixel: the view width over 1800 when printSize is 6, or over 1500
   * otherwise. For example, a 900 px wide view at size 6 gives 0.5.
   */
  public float scale = 1;

  /**
   * Size in view pixels of one upright copy, recomputed on every drawTiles call.
   */
  public int cellWidth = 0;
  public int cellHeight = 0;
  /**
   * Blank border on each side, left and right and then top and bottom, taken off the view before
   * counting copies. It is set to zero only in the size-5, 1050x1499 case.
   */
  public int marginX = 40;
  public int marginY = 20;

  public int viewWidth, viewHeight;

  public Paint borderPaint;
  public Paint bitmapPaint;
  public Paint textPaint;

  public Bitmap bitmap;
  public Matrix matrix;

  public MakeSizeInfo sizeInfo;

  public static final String TAG = PrinterRelativeLayout.class.getSimpleName();
  /**
   * Spacing in view pixels between neighbouring copies. Counts add one GAP to the space and to
   * each cell, because n cells need only n-1 gaps.
   */
  public static final int GAP = 10;

  public String noSpaceText;

  /**
   * Only the values 5 and 6 are checked. Any other value takes the size-5 aspect factor and the
   * 1500 divisor, but keeps the last margins.
   */
  public int printSize = 6;

  /**
   * Y position that vertically centres the no-space text in the view, set in onSizeChanged.
   */
  public float textBaseline;

  private void initPaints(Context context) {

    borderPaint = new Paint();
    borderPaint.setColor(context.getResources().getColor(R.color.color_printer_bg));
    borderPaint.setStrokeWidth(1f);

    bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    bitmapPaint.setFilterBitmap(true);
    bitmapPaint.setDither(true);

    textPaint = new Paint();
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setStrokeWidth(8);
    textPaint.setTextSize(50f);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setColor(context.getResources().getColor(R.color.colorAccent));
    noSpaceText = context.getResources().getString(R.string.make_print_no_space);
  }

  public int getPrintSize() {
    return printSize;
  }

  public PrinterRelativeLayout(Context context) {
    this(context, null);
  }

  public PrinterRelativeLayout(
    Context context,
    @Nullable
    AttributeSet attrs
  ) {
    this(context, attrs, 0);
  }

  public PrinterRelativeLayout(
    Context context,
    @Nullable
    AttributeSet attrs,
    int defStyleAttr
  ) {
    super(context, attrs, defStyleAttr);
    initPaints(context);
  }

  /**
   * A null bitmap is ignored and leaves the previous image and size info in place. The mutable
   * ARGB_8888 copy keeps drawing independent of the caller's bitmap.
   */
  public void setBitmap(Bitmap bitmap, MakeSizeInfo sizeInfo) {
    if (bitmap == null) {
      return;
    }
    this.sizeInfo = sizeInfo;
    this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (bitmap != null) {
      drawTiles(canvas);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Height follows width: factor 144/216 for size 6, so a 900 px width gives 600 px, and
    // 0.70066667 for size 5.
    float factor = printSize == 5 ? 0.70066667f : (144f / 216f);

    setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() * factor));
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    AppLog.debug(TAG, "onSizeChanged : " + w + " , " + h + " , " + oldw);
    this.viewWidth = w;
    this.viewHeight = h;
    // Recomputed here because the scale depends on the final width. setPrintSize repeats this for
    // a size change.
    this.scale = w / (printSize == 6 ? 1800f : 1500f);

    Paint.FontMetrics fm = textPaint.getFontMetrics();
    // Half the font's top-to-bottom height, minus its bottom, is added to the middle so the glyphs
    // sit centred around h/2.
    textBaseline = h / 2f + ((fm.bottom - fm.top) / 2 - fm.bottom);

    invalidate();
  }

  public void setPrintSize(int size) {
    this.printSize = size;

    // Size 6 restores the default margins. Size 5 with a 1050x1499 image drops them. Any other
    // combination keeps whatever margins were set before.
    if (printSize == 6) {
      marginX = 40;
      marginY = 20;
    } else if (printSize == 5 && sizeInfo.getWpx() == 1050 && sizeInfo.getHpx() == 1499) {
      marginX = 0;
      marginY = 0;
    }

    // Uses the last measured width. requestLayout then re-measures with the new aspect factor, and
    // onSizeChanged recomputes the scale if the size changes.
    this.scale = viewWidth / (printSize == 6 ? 1800f : 1500f);
    requestLayout();
  }

  /**
   * Picks one of three layouts from how many upright rows fit. If two or more fit, it draws an
   * upright grid. If exactly one fits and at least one copy fits across, it turns the copies if
   * that gives two or more rows, or else it keeps them upright. If no row fits, it tries turned
   * copies, and it shows the no-space text if none fit.
   */
  private void drawTiles(Canvas canvas) {

    if (sizeInfo == null) {
      return;
    }

    final int w = this.bitmap.getWidth();
    final int h = this.bitmap.getHeight();

    int targetWidth = sizeInfo.getWpx();

    // With no pixel width, the width in millimetres times 11.811 is used instead.
    if (sizeInfo.getWpx() == 0) {
      targetWidth = Math.round(11.811f * sizeInfo.getWmm());
    }

    // Maps the bitmap to its target sheet width, then to view pixels. For example, a 300x400
    // bitmap with target 300 and scale 0.5 gives a factor of 0.5 and 150x200 cells.
    float baseFactor = targetWidth * 1f / w;
    float realFactor = baseFactor * scale;

    this.cellWidth = Math.round(w * realFactor);
    this.cellHeight = Math.round(h * realFactor);

    AppLog.debug("s", "realRatio : " + realFactor + " , " + baseFactor + " , " + scale + " , "
      + cellWidth + " , " + cellHeight);

    // The matrix is rebuilt on each call, so translations and rotations from the last draw don't
    // build up.
    matrix = new Matrix();
    matrix.postScale(realFactor, realFactor);

    Size size = new Size(viewWidth, viewHeight);
    // real bitmap draw size
    Size drawSize = new Size(size.getWidth() - marginX * 2, size.getHeight() - marginY * 2);

    int sh = this.cellHeight;
    int sw = this.cellWidth;

    // Continuing the example in a 900x600 view, the drawable area is 820x560. That gives
    // (560+10)/210 = 2 rows and (820+10)/160 = 5 columns.
    int yn = (drawSize.getHeight() + GAP) / (sh + GAP);  // 竖直方向上可以放"几个" 半张
    int xn = (drawSize.getWidth() + GAP) / (sw + GAP); // 水平方向上可以放 几个

    // Special case: margins are already zero and no gaps are counted, so cells are packed edge to
    // edge.
    if (printSize == 5 && sizeInfo.getWpx() == 1050 && sizeInfo.getHpx() == 1499) {
      yn = (drawSize.getHeight()) / (sh);  // 竖直方向上可以放"几个" 半张
      xn = (drawSize.getWidth()) / (sw); // 水平方向上可以放 几个
    }

    AppLog.debug(TAG, "yn : " + yn + " , " + xn);

    // With 2 rows and 5 columns of 150x200, startX = (900-750-40)/2 = 55 and startY =
    // (600-400-10)/2 = 95. Each edge gets short guide lines from the view border to the tile
    // edges.
    if (yn > 1) { // 竖直方向
      // 上 ｜半张截图｜ 中 ｜ 半张截图 ｜ 间隙 ｜ 半张截图 ｜ 间隙｜ 半张截图 | 下
      // 竖直方向上第一一个开始，间隙剩余
      int startX = (size.getWidth() - (xn * sw) - GAP * (xn - 1)) / 2;
      int startY = (size.getHeight() - (yn * sh) - GAP * (yn - 1)) / 2;

      // Last translated position. Each postTranslate moves by the difference from it, because the
      // matrix keeps earlier translations.
      Size ptSize = new Size(0, 0);
      int x, y;
      for (int i = 0; i < yn; i++) {
        for (int j = 0; j < xn; j++) {
          x = startX + j * sw + j * GAP;
          y = startY + i * sh + i * GAP;
          if (i == 0) {
            // 上半部 短线
            canvas.drawLine(x, 0, x, startY, borderPaint);
            canvas.drawLine(x + sw, 0, x + sw, startY, borderPaint);
          }

          if (i == yn - 1) {
            // 下半部 短线
            canvas.drawLine(x, size.getHeight() - startY, x, size.getHeight(), borderPaint);
            canvas.drawLine(x + sw, size.getHeight() - startY, x + sw, size.getHeight(),
              borderPaint);
          }

          if (j == 0) {
            // 左半部 短线
            canvas.drawLine(0, y, startX, y, borderPaint);
            canvas.drawLine(0, y + sh, startX, y + sh, borderPaint);
          }

          if (j == xn - 1) {
            // 右半部 短线
            canvas.drawLine(size.getWidth() - startX, y, size.getWidth(), y, borderPaint);
            canvas.drawLine(size.getWidth() - startX, y + sh, size.getWidth(), y + sh, borderPaint);
          }
          // Adds only the step from the previous tile, so the scaled bitmap's top-left lands on
          // (x, y).
          matrix.postTranslate(x - ptSize.getWidth(), y - ptSize.getHeight());

          canvas.drawBitmap(bitmap, matrix, bitmapPaint);
          ptSize = new Size(x, y);
        }
      }
    } else if (yn == 1) {
      // 水平方向
      if (xn >= 1) {
        // Turned copies are cellHeight wide and cellWidth tall, so the cell sizes swap before rows
        // and columns are recounted.
        sh = this.cellWidth;
        sw = this.cellHeight;

        yn = (drawSize.getHeight() + GAP) / (sh + GAP);
        if (printSize == 5 && sizeInfo.getWpx() == 1050 && sizeInfo.getHpx() == 1499) {
          yn = (drawSize.getHeight()) / (sh);  // 竖直方向上可以放"几个" 半张
        }

        // Turning is used only if it gives more than one row. Otherwise the upright layout below
        // is used.
        if (yn > 1) {
          xn = (drawSize.getWidth() + GAP) / (sw + GAP);

          // 上 ｜半张截图｜ 中 ｜ 半张截图 ｜ 间隙 ｜ 半张截图 ｜ 间隙｜ 半张截图 | 下
          // 竖直方向上第一一个开始，间隙剩余
          int startX = (size.getWidth() - (xn * sw) - GAP * (xn - 1)) / 2;
          int startY = (size.getHeight() - (yn * sh) - GAP * (yn - 1)) / 2;

          Size ptSize = new Size(0, 0);
          // Unlike the first layout, these layouts also draw full-length lines along the grid's
          // outer edges.
          canvas.drawLine(startX, 0, startX, viewHeight, borderPaint);
          canvas.drawLine(viewWidth - startX, 0, viewWidth - startX, viewHeight, borderPaint);

          canvas.drawLine(0, startY, viewWidth, startY, borderPaint);
          canvas.drawLine(0, viewHeight - startY, viewWidth, viewHeight - startY, borderPaint);

          // tiles are drawn rotated by -90 degrees
          matrix.postRotate(-90);
          // Rotating by -90 degrees maps the scaled image to x in 0..cellHeight and y in
          // -cellWidth..0. Shifting down by cellWidth puts its top-left back at the origin before
          // the per-tile moves.
          matrix.postTranslate(0, cellWidth);

          int x, y;
          for (int i = 0; i < yn; i++) {
            for (int j = 0; j < xn; j++) {
              x = startX + j * sw + j * GAP;
              y = startY + i * sh + i * GAP;
              if (i == 0) {
                // 上半部 短线
                canvas.drawLine(x, 0, x, startY, borderPaint);
                canvas.drawLine(x + sw, 0, x + sw, startY, borderPaint);
              }

              if (i == yn - 1) {
                // 下半部 短线
                canvas.drawLine(x, size.getHeight() - startY, x, size.getHeight(), borderPaint);
                canvas.drawLine(x + sw, size.getHeight() - startY, x + sw, size.getHeight(),
                  borderPaint);
              }

              if (j == 0) {
                // 左半部 短线
                canvas.drawLine(0, y, startX, y, borderPaint);
                canvas.drawLine(0, y + sh, startX, y + sh, borderPaint);
              }

              if (j == xn - 1) {
                // 右半部 短线
                canvas.drawLine(size.getWidth() - startX, y, size.getWidth(), y, borderPaint);
                canvas.drawLine(size.getWidth() - startX, y + sh, size.getWidth(), y + sh,
                  borderPaint);
              }

              matrix.postTranslate(x - ptSize.getWidth(), y - ptSize.getHeight());
              canvas.drawBitmap(bitmap, matrix, bitmapPaint);

              ptSize = new Size(x, y);
            }
          }

        } else {
          // Falls back to upright cells. The counts are recomputed with the same formulas as at
          // the start.
          sh = this.cellHeight;
          sw = this.cellWidth;

          yn = (drawSize.getHeight() + GAP) / (sh + GAP);
          xn = (drawSize.getWidth() + GAP) / (sw + GAP);
          if (printSize == 5 && sizeInfo.getWpx() == 1050 && sizeInfo.getHpx() == 1499) {
            yn = (drawSize.getHeight()) / (sh);  // 竖直方向上可以放"几个" 半张
            xn = (drawSize.getWidth()) / (sw); // 水平方向上可以放 几个
          }

          // 上 ｜半张截图｜ 中 ｜ 半张截图 ｜ 间隙 ｜ 半张截图 ｜ 间隙｜ 半张截图 | 下
          // 竖直方向上第一一个开始，间隙剩余
          int startX = (size.getWidth() - (xn * sw) - GAP * (xn - 1)) / 2;
          int startY = (size.getHeight() - (yn * sh) - GAP * (yn - 1)) / 2;

          canvas.drawLine(startX, 0, startX, viewHeight, borderPaint);
          canvas.drawLine(viewWidth - startX, 0, viewWidth - startX, viewHeight, borderPaint);

          canvas.drawLine(0, startY, viewWidth, startY, borderPaint);
          canvas.drawLine(0, viewHeight - startY, viewWidth, viewHeight - startY, borderPaint);

          Size ptSize = new Size(0, 0);
          int x, y;
          for (int i = 0; i < yn; i++) {
            for (int j = 0; j < xn; j++) {
              x = startX + j * sw + j * GAP;
              y = startY + i * sh + i * GAP;
              if (i == 0) {
                // 上半部 短线
                canvas.drawLine(x, 0, x, startY, borderPaint);
                canvas.drawLine(x + sw, 0, x + sw, startY, borderPaint);
              }

              if (i == yn - 1) {
                // 下半部 短线
                canvas.drawLine(x, size.getHeight() - startY, x, size.getHeight(), borderPaint);
                canvas.drawLine(x + sw, size.getHeight() - startY, x + sw, size.getHeight(),
                  borderPaint);
              }

              if (j == 0) {
                // 左半部 短线
                canvas.drawLine(0, y, startX, y, borderPaint);
                canvas.drawLine(0, y + sh, startX, y + sh, borderPaint);
              }

              if (j == xn - 1) {
                // 右半部 短线
                canvas.drawLine(size.getWidth() - startX, y, size.getWidth(), y, borderPaint);
                canvas.drawLine(size.getWidth() - startX, y + sh, size.getWidth(), y + sh,
                  borderPaint);
              }

              matrix.postTranslate(x - ptSize.getWidth(), y - ptSize.getHeight());
              canvas.drawBitmap(bitmap, matrix, bitmapPaint);

              ptSize = new Size(x, y);
            }
          }
        }
      } else {
        // 显示没有空间提示
        canvas.drawText(noSpaceText, viewWidth / 2f, textBaseline, textPaint);
      }
    } else {
      // Even one upright row doesn't fit here. Rows are counted against cellWidth and columns
      // against cellHeight, which is the footprint of a turned copy.
      sh = this.cellHeight;
      sw = this.cellWidth;

      yn = (drawSize.getHeight() + GAP) / (sw + GAP);
      xn = (drawSize.getWidth() + GAP) / (sh + GAP);

      if (printSize == 5 && sizeInfo.getWpx() == 1050 && sizeInfo.getHpx() == 1499) {
        yn = (drawSize.getHeight()) / (sw);  // 竖直方向上可以放"几个" 半张
        xn = (drawSize.getWidth()) / (sh); // 水平方向上可以放 几个
      }

      // Both counts must be positive, or the no-space text is drawn instead.
      if (yn > 0 && xn > 0) {

        // 上 ｜半张截图｜ 中 ｜ 半张截图 ｜ 间隙 ｜ 半张截图 ｜ 间隙｜ 半张截图 | 下
        // 竖直方向上第一一个开始，间隙剩余
        int startX = (size.getWidth() - (xn * sh) - GAP * (xn - 1)) / 2;
        int startY = (size.getHeight() - (yn * sw) - GAP * (yn - 1)) / 2;

        canvas.drawLine(startX, 0, startX, viewHeight, borderPaint);
        canvas.drawLine(viewWidth - startX, 0, viewWidth - startX, viewHeight, borderPaint);

        canvas.drawLine(0, startY, viewWidth, startY, borderPaint);
        canvas.drawLine(0, viewHeight - startY, viewWidth, viewHeight - startY, borderPaint);

        // tiles are drawn rotated by -90 degrees
        matrix.postRotate(-90);
        matrix.postTranslate(0, cellWidth);

        int x, y;
        Size ptSize = new Size(0, 0);
        for (int i = 0; i < yn; i++) {
          for (int j = 0; j < xn; j++) {
            // sh steps across and sw steps down, matching the turned footprint without swapping
            // the variables.
            x = startX + j * sh + j * GAP;
            y = startY + i * sw + i * GAP;
            if (i == 0) {
              // 上半部 短线
              canvas.drawLine(x, 0, x, startY, borderPaint);
              canvas.drawLine(x + sh, 0, x + sh, startY, borderPaint);
            }

            if (i == yn - 1) {
              // 下半部 短线
              canvas.drawLine(x, size.getHeight() - startY, x, size.getHeight(), borderPaint);
              canvas.drawLine(x + sh, size.getHeight() - startY, x + sh, size.getHeight(),
                borderPaint);
            }

            if (j == 0) {
              // 左半部 短线
              canvas.drawLine(0, y, startX, y, borderPaint);
              canvas.drawLine(0, y + sw, startX, y + sw, borderPaint);
            }

            if (j == xn - 1) {
              // 右半部 短线
              canvas.drawLine(size.getWidth() - startX, y, size.getWidth(), y, borderPaint);
              canvas.drawLine(size.getWidth() - startX, y + sw, size.getWidth(), y + sw,
                borderPaint);
            }

            matrix.postTranslate(x - ptSize.getWidth(), y - ptSize.getHeight());

            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            ptSize = new Size(x, y);
          }
        }
      } else {

        // 显示没有空间提示
        canvas.drawText(noSpaceText, viewWidth / 2f, textBaseline, textPaint);
      }
    }
  }
}
