// Stand-in for RoboBinding's AbstractPresentationModel: property-change support of a presentation model.
package org.robobinding.presentationmodel;

import android.os.Handler;
import android.os.Looper;
import org.robobinding.property.PresentationModelPropertyChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractPresentationModel {
    private transient Map<String, List<PresentationModelPropertyChangeListener>> listeners;

    /** Calls the listener whenever the property changes (firePropertyChange) or the whole model is refreshed (refreshPresentationModel). */
    public void addListener(String property, PresentationModelPropertyChangeListener listener) {
        if (listeners == null) listeners = new HashMap<>();
        List<PresentationModelPropertyChangeListener> list = listeners.get(property);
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
        List<PresentationModelPropertyChangeListener> all = new ArrayList<>();
        for (List<PresentationModelPropertyChangeListener> l : listeners.values()) all.addAll(l);
        fire(all);
    }

    private static void fire(final List<PresentationModelPropertyChangeListener> list) {
        Runnable r = () -> { for (PresentationModelPropertyChangeListener l : list) l.propertyChanged(); };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
