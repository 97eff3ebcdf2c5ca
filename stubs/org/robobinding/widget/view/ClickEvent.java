// Stand-in for RoboBinding's ClickEvent.
package org.robobinding.widget.view;

import android.view.View;

public class ClickEvent {
    private final View view;

    public ClickEvent(View view) { this.view = view; }

    public View getView() { return view; }
}
