// Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting.charts.Chart): a view that keeps the data it
// was given and draws it, or its no-data text when it has none.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected String mNoDataText = "No chart data available.";
    protected String mNoDataTextDescription;
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Drops the data; the chart shows its no-data text. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public void setDescription(String desc) {
    }

    public void setDescriptionTextSize(float size) {
    }

    public void setDescriptionTypeface(Typeface t) {
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    /**
     * Ignored; this view takes no touches, so nothing is ever highlighted or selected.
     */
    public void setHighlightEnabled(boolean enabled) {
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * Draws only the data or the no-data text; unlike the library, no axes, legend, description or
     * value labels appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        if (mData == null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText == null ? "" : mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            if (mNoDataTextDescription != null)
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + mPaint.getTextSize() * 1.5f, mPaint);
            return;
        }
        float pad = mPaint.getTextSize();
        mData.draw(canvas, new RectF(pad, pad, getWidth() - pad, getHeight() - pad), mPaint);
    }
}
