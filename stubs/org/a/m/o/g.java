// Stand-in for RoboBinding's ClickEvent (obfuscated org.a.m.o.g).
package org.a.m.o;

import android.view.View;

public class g {
    private final View view;

    public g(View view) { this.view = view; }

    public View getView() { return view; }
}
