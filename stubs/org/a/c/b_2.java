// Stand-in for RoboBinding's BinderFactoryBuilder (obfuscated org.a.c.b_2): registers custom view bindings.
package org.a.c;

public class b_2 {
    private final a_2 factory = new a_2();

    public <V> b_2 mapView(Class<V> viewClass, org.a.l.f<V> mapper) {
        return mapView(viewClass, mapper, null);
    }

    public <V> b_2 mapView(Class<V> viewClass, org.a.l.f<V> mapper, Class<? extends org.a.l.g> viewAddOn) {
        org.a.l.d_2<V> mappings = new org.a.l.d_2<>();
        mapper.mapBindingAttributes(mappings);
        factory.entries.add(new a_2.Entry(viewClass, mappings, viewAddOn));
        return this;
    }

    public a_2 build() { return factory; }
}
