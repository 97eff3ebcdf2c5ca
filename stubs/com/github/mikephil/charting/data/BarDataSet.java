// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data.BarDataSet).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    /**
     * Highlight colour and stack labels are ignored here.
     */
    public void setHighLightColor(int color) {
    }

    public void setStackLabels(String[] labels) {
    }
}
