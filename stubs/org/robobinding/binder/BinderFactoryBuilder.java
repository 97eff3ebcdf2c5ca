// Stand-in for RoboBinding's BinderFactoryBuilder: registers custom view bindings.
package org.robobinding.binder;

import org.robobinding.viewattribute.BindingAttributeMapper;
import org.robobinding.viewattribute.BindingAttributeMappings;
import org.robobinding.widgetaddon.ViewAddOn;

public class BinderFactoryBuilder {
    private final BinderFactory factory = new BinderFactory();

    public <V> BinderFactoryBuilder mapView(Class<V> viewClass, BindingAttributeMapper<V> mapper) {
        return mapView(viewClass, mapper, null);
    }

    public <V> BinderFactoryBuilder mapView(Class<V> viewClass, BindingAttributeMapper<V> mapper, Class<? extends ViewAddOn> viewAddOn) {
        BindingAttributeMappings<V> mappings = new BindingAttributeMappings<>();
        mapper.mapBindingAttributes(mappings);
        factory.entries.add(new BinderFactory.Entry(viewClass, mappings, viewAddOn));
        return this;
    }

    public BinderFactory build() { return factory; }
}
