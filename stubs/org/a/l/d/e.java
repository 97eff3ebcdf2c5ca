// Stand-in for RoboBinding's EventViewAttribute: hooks a view event; command.a(event) calls the bound model method.
package org.a.l.d;

public interface e<V, A> {
    void bind(A viewAddOn, org.a.i.ai<Object> command, V view);
}
