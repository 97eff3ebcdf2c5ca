// Stand-in for GaugeView's value-change listener (org.codeandmagic.android.gauge):
// told when the user moves the gauge's needle.
package org.codeandmagic.android.gauge;

public interface OnValueChangeListener {
    void onValueChange(GaugeView view, Float value);
}
