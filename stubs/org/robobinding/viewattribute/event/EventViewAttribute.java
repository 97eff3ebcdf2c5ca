// Stand-in for RoboBinding's EventViewAttribute: hooks a view event; command.a(event) calls the bound model method.
package org.robobinding.viewattribute.event;

import org.robobinding.property.ValueModel;

public interface EventViewAttribute<V, A> {
    void bind(A viewAddOn, ValueModel<Object> command, V view);
}
