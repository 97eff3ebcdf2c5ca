// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components.ComponentBase): what the
// axes and the legend share.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    /**
     * Ignored, unlike MPAndroidChart.
     */
    public void setEnabled(boolean enabled) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setTextSize(float size) {
    }
}
