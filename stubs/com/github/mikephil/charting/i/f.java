// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight.Highlight, obfuscated as i.f):
// which value of which data set is selected.
package com.github.mikephil.charting.i;

public class f {
    final int xIndex;
    final int dataSetIndex;

    public f(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }
}
