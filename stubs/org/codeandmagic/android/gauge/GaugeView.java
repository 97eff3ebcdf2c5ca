// Stand-in for GaugeView (org.codeandmagic.android.gauge.GaugeView) as the code uses it as a fuel gauge: keeps the
// scale end, divisions, the fuel added and the fuel remaining, draws them on a half dial, and lets the user drag the
// needle, reporting the new remaining value to its listener.
package org.codeandmagic.android.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GaugeView extends View {
    private float scaleEnd = 100f;
    private int divisions = 10;
    private float fuel;
    private float remaining;
    private OnValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GaugeView(Context context, AttributeSet attrs) {
        // The attrs go only to View, so scale end and divisions come only from the setters. The
        // library's GaugeView reads such settings from its XML attributes.
        super(context, attrs);
    }

    public void setScaleEndValue(float scaleEnd) {
        this.scaleEnd = scaleEnd;
        invalidate();
    }

    public void setDivisions(int divisions) {
        this.divisions = divisions;
        invalidate();
    }

    public void setFuel(float fuel) {
        this.fuel = fuel;
        invalidate();
    }

    /**
     * The needle jumps to the new value at the next draw, while the library's GaugeView animates
     * its needle towards a target value.
     */
    public void setRemaining(float remaining) {
        this.remaining = remaining;
        invalidate();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private float angleOf(float value) {
        float v = scaleEnd <= 0 ? 0 : Math.max(0, Math.min(value, scaleEnd)) / scaleEnd;
        return 180f + 180f * v;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = Math.min(getWidth() / 2f, getHeight()) * 0.9f;
        float cx = getWidth() / 2f, cy = getHeight() * 0.95f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.12f);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 180, 180, false, paint);
        paint.setColor(Color.rgb(106, 150, 31));
        canvas.drawArc(oval, 180, angleOf(remaining) - 180, false, paint);
        paint.setColor(Color.rgb(255, 102, 0));
        canvas.drawArc(oval, angleOf(remaining), angleOf(remaining + fuel) - angleOf(remaining), false, paint);
        paint.setStrokeWidth(2);
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i <= divisions && divisions > 0; i++) {
            double a = Math.toRadians(180 + 180.0 * i / divisions);
            canvas.drawLine(cx + (float) Math.cos(a) * r * 0.8f, cy + (float) Math.sin(a) * r * 0.8f,
                    cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, paint);
        }
        double needle = Math.toRadians(angleOf(remaining + fuel));
        paint.setStrokeWidth(r * 0.03f);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * r * 0.9f, cy + (float) Math.sin(needle) * r * 0.9f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP)
            return super.onTouchEvent(event);
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() * 0.95f, event.getX() - getWidth() / 2f));
        if (angle < 0)
            angle += 360;
        float value = (float) Math.max(0, Math.min(1, (angle - 180) / 180)) * scaleEnd - fuel;
        setRemaining(Math.max(0, value));
        if (listener != null)
            listener.onValueChange(this, remaining);
        return true;
    }
}
