// Stand-in for RoboBinding's ItemClickEvent (obfuscated org.a.m.c.o), also given for item selection.
package org.a.m.c;

import android.view.View;

public class o {
    private final View view;
    private final int position;

    public o(View adapterView, int position) { this.view = adapterView; this.position = position; }

    /** The list view or spinner. */
    public View getView() { return view; }

    /** Position of the clicked or selected item. */
    public int getPosition() { return position; }
}
