// Stand-in for RoboBinding's ItemClickEvent, also given for item selection.
package org.robobinding.widget.adapterview;

import android.view.View;

public class ItemClickEvent {
    private final View view;
    private final int position;

    public ItemClickEvent(View adapterView, int position) { this.view = adapterView; this.position = position; }

    /** The list view or spinner. */
    public View getView() { return view; }

    /** Position of the clicked or selected item. */
    public int getPosition() { return position; }
}
