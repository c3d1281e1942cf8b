/*
 * Paints a vertical three-stop gradient behind the drawable, then lets the image view draw its
 * image on top. The gradient shader is built lazily in onDraw from the current height and colours,
 * and both setColors and onSizeChanged clear it so that the next draw rebuilds it.
 */
package com.melvivo.cn.zhengjianzhao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that paints a background behind its image: a top-to-bottom gradient through
 * three colours. With all three colours 0 nothing is painted and the view stays transparent.
 */
public class NiceImageView extends AppCompatImageView {

    /**
     * Always three entries, one for each gradient stop at 0, 0.5 and 1; a single 0 entry still
     * takes part as a transparent stop.
     */
    public int[] colors = new int[3];
    public Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColors(int color1, int color2, int color3) {
        colors = new int[]{color1, color2, color3};
        backgroundPaint.setShader(null);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        backgroundPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors[0] != 0 || colors[1] != 0 || colors[2] != 0) {
            // A null shader marks that the colours or the size changed since the last build, so
            // the gradient is rebuilt once per change rather than on every frame.
            if (backgroundPaint.getShader() == null) {
                backgroundPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), colors,
                        new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
            }
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        }
        super.onDraw(canvas);
    }
}
