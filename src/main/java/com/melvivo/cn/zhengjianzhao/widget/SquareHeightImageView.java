/*
 * A Fresco image view that scales with centre crop. Once it has a drawable, it becomes a square
 * whose side comes from the height measure spec.
 */
package com.melvivo.cn.zhengjianzhao.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

public class SquareHeightImageView extends SimpleDraweeView {


  public SquareHeightImageView(Context context) {
    super(context);
    setScaleType(ImageView.ScaleType.CENTER_CROP);
  }

  public SquareHeightImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setScaleType(ImageView.ScaleType.CENTER_CROP);
  }

  public SquareHeightImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setScaleType(ImageView.ScaleType.CENTER_CROP);
  }

  @Override
  @SuppressLint("FloatMath")
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Without a drawable, the normal measurement applies.
    if (getDrawable() == null) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {

      // Only the height spec's size is used, so both sides equal it whatever width is offered.
      int width = View.MeasureSpec.getSize(heightMeasureSpec);
      setMeasuredDimension(width, width);
    }
  }


}
