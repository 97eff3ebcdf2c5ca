// Stand-in for RoboBinding's AbstractListeners: a list of listeners that one view listener feeds.
package org.robobinding.widgetaddon;

import java.util.ArrayList;
import java.util.List;

public class AbstractListeners<L> {
    protected final List<L> listeners = new ArrayList<>();

    public void addListener(L listener) { listeners.add(listener); }
}
