// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components.YAxis, obfuscated as b.g).
package com.github.mikephil.charting.b;

public class g extends ComponentBase {
    /** YAxisLabelPosition */
    public enum b_2 { OUTSIDE_CHART, INSIDE_CHART }

    b_2 labelPosition = b_2.OUTSIDE_CHART;
    int labelCount = 6;
    boolean startAtZero = true;

    /** setLabelCount(int) */
    public void d(int count) {
        labelCount = count;
    }

    /** setPosition(YAxisLabelPosition) */
    public void a(b_2 position) {
        labelPosition = position;
    }

    /** setStartAtZero(boolean) */
    public void h(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }
}
