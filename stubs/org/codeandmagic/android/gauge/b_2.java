// Stand-in for GaugeView's value-change listener (org.codeandmagic.android.gauge, obfuscated as b_2):
// told when the user moves the gauge's needle.
package org.codeandmagic.android.gauge;

public interface b_2 {
    void onValueChange(GaugeView view, Float value);
}
