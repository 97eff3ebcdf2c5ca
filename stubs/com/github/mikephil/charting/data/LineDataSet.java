// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data.LineDataSet).
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    float circleSize = 4f;
    float lineWidth = 1f;
    boolean drawCircles = true;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** setCircleColor(int) */
    public void setCircleColor(int color) {
    }

    /** setCircleSize(float) */
    public void setCircleSize(float size) {
        circleSize = size;
    }

    /** setDrawCircles(boolean) */
    public void setDrawCircles(boolean draw) {
        drawCircles = draw;
    }

    /** setLineWidth(float) */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** setFillAlpha(int) */
    public void setFillAlpha(int alpha) {
    }

    /** setFillColor(int) */
    public void setFillColor(int color) {
    }
}
