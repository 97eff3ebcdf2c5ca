// Stand-in for RoboBinding's TwoWayPropertyViewAttribute (obfuscated org.a.l.d.o): also sends view changes to the model.
package org.a.l.d;

public interface o<V, T> extends h<V, T> {
    void updateView(V view, org.a.i.ai<T> target);
}
