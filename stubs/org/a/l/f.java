// Stand-in for RoboBinding's BindingAttributeMapper (obfuscated org.a.l.f): declares a view class's custom bind: attributes.
package org.a.l;

public interface f<V> {
    void mapBindingAttributes(d_2<V> mappings);
}
