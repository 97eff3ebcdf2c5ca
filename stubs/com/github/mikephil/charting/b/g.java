// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components.YAxis, obfuscated as b.g).
package com.github.mikephil.charting.b;

public class g extends ComponentBase {
    /** YAxisLabelPosition */
    public enum b_2 { OUTSIDE_CHART }

    /** setLabelCount(int) */
    public void d(int count) {
    }

    /** setPosition(YAxisLabelPosition) */
    public void a(b_2 position) {
    }

    /** setStartAtZero(boolean) */
    public void h(boolean startAtZero) {
    }
}
