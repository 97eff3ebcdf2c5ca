// Stand-in for RoboBinding's BinderFactory: gives the binder for a context.
package org.robobinding.binder;

import android.content.Context;
import org.robobinding.ViewBinder;
import org.robobinding.viewattribute.BindingAttributeMappings;

import java.util.ArrayList;
import java.util.List;

public class BinderFactory {
    public static class Entry {
        public final Class<?> viewClass;
        public final BindingAttributeMappings<?> mappings;
        public final Class<?> viewAddOn;

        Entry(Class<?> viewClass, BindingAttributeMappings<?> mappings, Class<?> viewAddOn) {
            this.viewClass = viewClass; this.mappings = mappings; this.viewAddOn = viewAddOn;
        }
    }

    public final List<Entry> entries = new ArrayList<>();

    public ViewBinder createViewBinder(Context context) { return new ViewBinder(context, this); }
}
