// Stand-in for RoboBinding's BindingAttributeMappings: custom attribute name -> attribute class.
package org.robobinding.viewattribute;

import java.util.HashMap;
import java.util.Map;

public class BindingAttributeMappings<V> {
    public final Map<String, Class<?>> properties = new HashMap<>();
    public final Map<String, Class<?>> events = new HashMap<>();

    /** Property attribute: the class implements OneWayPropertyViewAttribute or TwoWayPropertyViewAttribute. */
    public void mapProperty(Class<?> attributeClass, String name) { properties.put(name, attributeClass); }

    /** Event attribute: the class implements EventViewAttribute. */
    public void mapEvent(Class<?> attributeClass, String name) { events.put(name, attributeClass); }
}
