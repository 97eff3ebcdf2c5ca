// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components.ComponentBase): what the
// axes and the legend share (obfuscated setters as the code calls them).
package com.github.mikephil.charting.b;

import android.graphics.Typeface;

public abstract class ComponentBase {
    /** setEnabled(boolean) */
    public void setEnabled(boolean enabled) {
    }

    /** setTypeface(Typeface) */
    public void setTypeface(Typeface typeface) {
    }

    /** setTextSize(float) */
    public void setTextSize(float size) {
    }
}
