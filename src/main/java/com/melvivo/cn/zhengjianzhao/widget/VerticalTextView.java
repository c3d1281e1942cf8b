/*
 * Draws a single string turned 90 degrees clockwise and sizes itself to fit it. onMeasure swaps
 * the axes, using the line height for the width and the text advance for the height, and onDraw
 * rotates the canvas so the glyphs fill exactly that box.
 */
package com.melvivo.cn.zhengjianzhao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One line of text turned a quarter clockwise, read from top to bottom. Text size and colour come
 * from android:textSize and android:textColor.
 */
public class VerticalTextView extends View {

    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor};

    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String text = "";

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indices passed to getDimension and getColor follow the order of ATTRS.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        textPaint.setTextSize(a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics())));
        textPaint.setColor(a.getColor(1, Color.DKGRAY));
        a.recycle();
    }

    public void setTextString(String text) {
        this.text = text == null ? "" : text;
        // A change in text length changes the measured height, so a new layout is needed as well
        // as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Example: ascent -11 and descent 3 give a width of 14 plus the horizontal padding.
        int width = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(textPaint.measureText(text)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.rotate(90);
        // After the rotation, rotated y maps to negative screen x, so a baseline at -descent
        // places the glyph box between 0 and descent minus ascent across the width, matching
        // onMeasure.
        canvas.drawText(text, 0, -fm.descent, textPaint);
        canvas.restore();
    }
}
