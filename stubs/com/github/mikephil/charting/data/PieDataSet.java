// Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting.data.PieDataSet).
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    float sliceSpace;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float degrees) {
        // Stored as given; the library's setter clamps it to a range.
        sliceSpace = degrees;
    }
}
