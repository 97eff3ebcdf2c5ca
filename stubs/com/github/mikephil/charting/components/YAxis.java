// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components.YAxis).
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    /**
     * Ignored; this stub draws no axes.
     */
    public void setLabelCount(int count) {
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setStartAtZero(boolean startAtZero) {
    }
}
