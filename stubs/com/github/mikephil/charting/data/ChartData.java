// Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting.data.ChartData): x labels and data sets,
// and what the chart views of this stand-in need to draw them.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    /**
     * MPAndroidChart names these mXVals and mDataSets.
     */
    final List<String> xVals;
    final List<T> dataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    static <T> List<T> listOf(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    public void setDrawValues(boolean enabled) {
    }

    float max() {
        float max = 0;
        for (T set : dataSets)
            max = Math.max(max, set.max());
        return max <= 0 ? 1 : max;
    }

    /** Draws the data into the given area (used by the chart views). */
    public abstract void draw(Canvas canvas, RectF area, Paint paint);
}
