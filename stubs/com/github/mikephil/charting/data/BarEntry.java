// Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data.BarEntry): one bar's value.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
