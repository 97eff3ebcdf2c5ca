// Stand-in for RoboBinding's AbstractListeners (obfuscated org.a.l.a_2): a list of listeners that one view listener feeds.
package org.a.l;

import java.util.ArrayList;
import java.util.List;

public class a_2<L> {
    protected final List<L> a = new ArrayList<>();

    public void addListener(L listener) { a.add(listener); }
}
