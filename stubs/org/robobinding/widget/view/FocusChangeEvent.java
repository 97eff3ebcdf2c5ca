// Stand-in for RoboBinding's FocusChangeEvent.
package org.robobinding.widget.view;

import android.view.View;

public class FocusChangeEvent {
    private final View view;
    private final boolean hasFocus;

    public FocusChangeEvent(View view, boolean hasFocus) { this.view = view; this.hasFocus = hasFocus; }

    public View getView() { return view; }

    /** Whether the view gained the focus. */
    public boolean hasGainedFocus() { return hasFocus; }
}
