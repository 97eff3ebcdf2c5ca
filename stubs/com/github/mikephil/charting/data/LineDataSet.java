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
    public void b(int color) {
    }

    /** setCircleSize(float) */
    public void b(float size) {
        circleSize = size;
    }

    /** setDrawCircles(boolean) */
    public void c(boolean draw) {
        drawCircles = draw;
    }

    /** setLineWidth(float) */
    public void d(float width) {
        lineWidth = width;
    }

    /** setFillAlpha(int) */
    public void n(int alpha) {
    }

    /** setFillColor(int) */
    public void m(int color) {
    }
}
