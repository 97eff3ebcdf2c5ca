package com.sydemex.petrometer.viewmodel;

import android.support.v4.widget.SwipeRefreshLayout;

public class SwipeRefreshBindingConfig implements org.a.l.f<SwipeRefreshLayout>
{

    public SwipeRefreshBindingConfig()
    {

    }

    @Override
    public void mapBindingAttributes(org.a.l.d_2<SwipeRefreshLayout> binding) {

        binding.mapProperty(RefreshingBinder.class, "refreshing");

    }
}
