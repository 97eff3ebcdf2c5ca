// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components.YAxis, obfuscated as b.g).
package com.github.mikephil.charting.b;

public class g extends ComponentBase {
    /** YAxisLabelPosition */
    public enum b_2 { OUTSIDE_CHART }

    /** setLabelCount(int) */
    public void setLabelCount(int count) {
    }

    /** setPosition(YAxisLabelPosition) */
    public void setPosition(b_2 position) {
    }

    /** setStartAtZero(boolean) */
    public void setStartAtZero(boolean startAtZero) {
    }
}
