// Stand-in for RoboBinding's BindingAttributeMappings (obfuscated org.a.l.d_2): custom attribute name -> attribute class.
package org.a.l;

import java.util.HashMap;
import java.util.Map;

public class d_2<V> {
    public final Map<String, Class<?>> properties = new HashMap<>();
    public final Map<String, Class<?>> events = new HashMap<>();

    /** Property attribute: the class implements org.a.l.d.h (one-way) or org.a.l.d.o (two-way). */
    public void mapProperty(Class<?> attributeClass, String name) { properties.put(name, attributeClass); }

    /** Event attribute: the class implements org.a.l.d.e. */
    public void mapEvent(Class<?> attributeClass, String name) { events.put(name, attributeClass); }
}
