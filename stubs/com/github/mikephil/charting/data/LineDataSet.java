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

    /**
     * Ignored here, as are the fill setters below.
     */
    public void setCircleColor(int color) {
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setDrawCircles(boolean draw) {
        drawCircles = draw;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setFillAlpha(int alpha) {
    }

    public void setFillColor(int color) {
    }
}
