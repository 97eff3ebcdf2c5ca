// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components.XAxis, obfuscated as b.f).
package com.github.mikephil.charting.b;

public class f extends ComponentBase {
    /** XAxisPosition */
    public enum a_2 { BOTTOM }

    /** setPosition(XAxisPosition) */
    public void setPosition(a_2 position) {
    }

    /** setAvoidFirstLastClipping(boolean) */
    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    /** setSpaceBetweenLabels(int) */
    public void setSpaceBetweenLabels(int characters) {
    }

    /** setDrawGridLines(boolean) */
    public void setDrawGridLines(boolean enabled) {
    }
}
