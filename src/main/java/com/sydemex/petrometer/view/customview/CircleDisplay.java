/*
 * Draws a grey full ring, a green arc sweeping clockwise from the top for value / maxValue, and
 * three centred lines of text, all scaled to the view's smaller side. Each setter stores its value
 * and calls invalidate, so onDraw repaints with every current value. A null unit or line becomes
 * an empty string.
 */
package com.sydemex.petrometer.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Shows a value on a circle: a ring filled in proportion to value / maxValue, the value in the middle, its unit
 * smaller below it and a line of text below them.
 */
public class CircleDisplay extends View {
    private float value;
    private float maxValue = 100f;
    private String unit = "";
    private String line1 = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Prints at most two decimals and drops trailing zeros: 12.0 shows as "12", 12.5 as "12.5".
     */
    private final DecimalFormat format = new DecimalFormat("0.##");

    public CircleDisplay(Context context) {
        this(context, null);
    }

    public CircleDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    public String getUnit() {
        return unit;
    }

    public void setLine1(String line1) {
        this.line1 = line1 == null ? "" : line1;
        invalidate();
    }

    public String getLine1() {
        return line1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        // For a 240 x 300 view: size 240, stroke 20, centre (120, 150) and radius 100. The stroke
        // is centred on the radius, so its outer edge reaches 110 and stays inside the view.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke;
        RectF ring = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.rgb(220, 220, 220));
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.rgb(106, 150, 31));
        // The fraction is clamped to 0..1, and is 0 when maxValue is not positive. A value of 30
        // out of 120 gives 0.25, a 90 degree arc starting at -90 degrees (the top).
        float part = maxValue > 0 ? Math.max(0, Math.min(1, value / maxValue)) : 0;
        canvas.drawArc(ring, -90, 360 * part, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(size / 5);
        // The value's baseline sits at the centre, with the unit and line1 below it at size/8 and
        // size/4.
        canvas.drawText(format.format(value), cx, cy, paint);
        paint.setTextSize(size / 12);
        canvas.drawText(unit, cx, cy + size / 8, paint);
        paint.setTextSize(size / 10);
        canvas.drawText(line1, cx, cy + size / 4, paint);
    }
}
