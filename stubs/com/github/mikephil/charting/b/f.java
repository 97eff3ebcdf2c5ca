// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components.XAxis, obfuscated as b.f).
package com.github.mikephil.charting.b;

public class f extends ComponentBase {
    /** XAxisPosition */
    public enum a_2 { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    a_2 position = a_2.TOP;
    boolean avoidFirstLastClipping;
    int spaceBetweenLabels = 4;
    boolean drawGridLines = true;

    /** setPosition(XAxisPosition) */
    public void a(a_2 position) {
        this.position = position;
    }

    /** setAvoidFirstLastClipping(boolean) */
    public void e(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    /** setSpaceBetweenLabels(int) */
    public void d(int characters) {
        spaceBetweenLabels = characters;
    }

    /** setDrawGridLines(boolean) */
    public void f(boolean enabled) {
        drawGridLines = enabled;
    }
}
