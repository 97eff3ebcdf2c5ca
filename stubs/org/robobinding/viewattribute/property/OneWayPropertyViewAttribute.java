// Stand-in for RoboBinding's OneWayPropertyViewAttribute: model value -> view.
package org.robobinding.viewattribute.property;

public interface OneWayPropertyViewAttribute<V, T> {
    void updateView(V view, T value);
}
