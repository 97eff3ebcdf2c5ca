package com.sydemex.petrometer.viewmodel;

import android.support.v4.widget.SwipeRefreshLayout;

public class RefreshingBinder implements org.a.l.d.h<SwipeRefreshLayout, Boolean> {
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
