// Stand-in for RoboBinding's BinderFactory (obfuscated org.a.c.a_2): gives the binder for a context.
package org.a.c;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public static class Entry {
        public final Class<?> viewClass;
        public final org.a.l.d_2<?> mappings;
        public final Class<?> viewAddOn;

        Entry(Class<?> viewClass, org.a.l.d_2<?> mappings, Class<?> viewAddOn) {
            this.viewClass = viewClass; this.mappings = mappings; this.viewAddOn = viewAddOn;
        }
    }

    public final List<Entry> entries = new ArrayList<>();

    public org.a.m_2 createViewBinder(Context context) { return new org.a.m_2(context, this); }
}
