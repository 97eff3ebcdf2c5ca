// Stand-in for RoboBinding's OneWayPropertyViewAttribute (obfuscated org.a.l.d.h): model value -> view.
package org.a.l.d;

public interface h<V, T> {
    void updateView(V view, T value);
}
