// Stand-in for RoboBinding's TwoWayPropertyViewAttribute: also sends view changes to the model.
package org.robobinding.viewattribute.property;

import org.robobinding.property.ValueModel;

public interface TwoWayPropertyViewAttribute<V, T> extends OneWayPropertyViewAttribute<V, T> {
    void updateView(V view, ValueModel<T> target);
}
