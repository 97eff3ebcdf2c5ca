// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components.ComponentBase): what the
// axes and the legend share (obfuscated setters as the code calls them).
package com.github.mikephil.charting.b;

import android.graphics.Typeface;

public abstract class ComponentBase {
    boolean enabled = true;
    Typeface typeface;
    float textSize = 10f;

    /** setEnabled(boolean) */
    public void d(boolean enabled) {
        this.enabled = enabled;
    }

    /** setTypeface(Typeface) */
    public void a(Typeface typeface) {
        this.typeface = typeface;
    }

    /** setTextSize(float) */
    public void e(float size) {
        textSize = size;
    }
}
