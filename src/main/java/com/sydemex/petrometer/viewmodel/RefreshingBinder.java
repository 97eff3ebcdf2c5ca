/*
 * Pushes a bound Boolean into a SwipeRefreshLayout's refreshing state. It posts the change to the
 * layout's message queue, so it runs later on the UI thread instead of inside the binding call.
 */
package com.sydemex.petrometer.viewmodel;

import android.support.v4.widget.SwipeRefreshLayout;
import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;

public class RefreshingBinder implements OneWayPropertyViewAttribute<SwipeRefreshLayout, Boolean> {
    @Override
    public void updateView(final SwipeRefreshLayout layout, final Boolean refresh) {
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setRefreshing(refresh);
            }
        });
    }
}
