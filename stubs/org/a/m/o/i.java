// Stand-in for RoboBinding's FocusChangeEvent (obfuscated org.a.m.o.i).
package org.a.m.o;

import android.view.View;

public class i {
    private final View view;
    private final boolean hasFocus;

    public i(View view, boolean hasFocus) { this.view = view; this.hasFocus = hasFocus; }

    public View getView() { return view; }

    /** Whether the view gained the focus. */
    public boolean hasGainedFocus() { return hasFocus; }
}
