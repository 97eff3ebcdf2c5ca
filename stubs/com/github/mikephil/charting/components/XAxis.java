// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components.XAxis).
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { BOTTOM }

    /**
     * Ignored here; this stub draws no axes.
     */
    public void setPosition(XAxisPosition position) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    public void setSpaceBetweenLabels(int characters) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
