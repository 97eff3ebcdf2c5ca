// Stand-in for RoboBinding's AbstractPresentationModel (obfuscated org.a.h.a_2): property-change support of a presentation model.
package org.a.h;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private transient Map<String, List<org.a.i.y>> listeners;

    /** Calls the listener whenever the property changes (b(property)) or the whole model is refreshed (m()). */
    public void addListener(String property, org.a.i.y listener) {
        if (listeners == null) listeners = new HashMap<>();
        List<org.a.i.y> list = listeners.get(property);
        if (list == null) listeners.put(property, list = new ArrayList<>());
        list.add(listener);
    }

    /** Fires a change of one property: refreshes the views bound to it. */
    public void firePropertyChange(String property) {
        if (listeners != null && listeners.containsKey(property)) fire(new ArrayList<>(listeners.get(property)));
    }

    /** Refreshes every bound property. */
    public void refreshPresentationModel() {
        if (listeners == null) return;
        List<org.a.i.y> all = new ArrayList<>();
        for (List<org.a.i.y> l : listeners.values()) all.addAll(l);
        fire(all);
    }

    private static void fire(final List<org.a.i.y> list) {
        Runnable r = () -> { for (org.a.i.y l : list) l.propertyChanged(); };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
