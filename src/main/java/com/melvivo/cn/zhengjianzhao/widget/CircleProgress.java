/*
 * Draws a full light gray ring and, on top of it, a green arc from the top whose length follows
 * the stored percent. setMainProgress clamps the value and invalidates the view, so onDraw
 * repaints with the new arc.
 */
package com.melvivo.cn.zhengjianzhao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress ring drawn over the avatar while it uploads.
 */
public class CircleProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float mainProgress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 density-independent pixels, for example 12 px at a density of 3.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
    }

    /** Progress in percent, 0 to 100. */
    public void setMainProgress(float progress) {
        // Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0.
        mainProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so that the ring's outer edge stays inside the view
        // and is not cut off.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.GREEN);
        // The arc starts at -90 degrees, the top, and sweeps clockwise 3.6 degrees per percent: 25
        // gives 90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, mainProgress * 3.6f, false, paint);
    }
}
