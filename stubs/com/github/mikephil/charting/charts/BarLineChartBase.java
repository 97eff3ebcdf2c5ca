// Stand-in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting.charts.BarLineChartBase):
// a chart with x and y axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final com.github.mikephil.charting.b.f mXAxis = new com.github.mikephil.charting.b.f();
    private final com.github.mikephil.charting.b.g mAxisLeft = new com.github.mikephil.charting.b.g();
    private final com.github.mikephil.charting.b.g mAxisRight = new com.github.mikephil.charting.b.g();

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public com.github.mikephil.charting.b.f getXAxis() {
        return mXAxis;
    }

    public com.github.mikephil.charting.b.g getAxisLeft() {
        return mAxisLeft;
    }

    public com.github.mikephil.charting.b.g getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }
}
