// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components.Legend, obfuscated as b.c_2).
package com.github.mikephil.charting.b;

public class c_2 extends ComponentBase {
    /** LegendPosition */
    public enum b_2 { RIGHT_OF_CHART }

    /** setPosition(LegendPosition) */
    public void setPosition(b_2 position) {
    }
}
