// Stand-in for RoboBinding's BindingAttributeMapper: declares a view class's custom bind: attributes.
package org.robobinding.viewattribute;

public interface BindingAttributeMapper<V> {
    void mapBindingAttributes(BindingAttributeMappings<V> mappings);
}
