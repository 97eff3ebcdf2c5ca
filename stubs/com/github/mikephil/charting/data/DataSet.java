// Stand-in for MPAndroidChart's DataSet (com.github.mikephil.charting.data.DataSet): the entries of one series,
// its label and colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    final List<T> yVals;
    final List<Integer> colors = new ArrayList<>();

    /**
     * The label is dropped here; the library keeps it for the legend.
     */
    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    int color(int index) {
        return colors.get(index % colors.size());
    }

    float max() {
        float max = 0;
        for (T e : yVals)
            max = Math.max(max, e.val);
        return max;
    }
}
