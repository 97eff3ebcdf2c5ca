// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data.Entry): one value at an x index.
package com.github.mikephil.charting.data;

public class Entry {
    final float val;
    final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }
}
