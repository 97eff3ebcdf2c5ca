/*
 * Registers RefreshingBinder as the handler for a "refreshing" property on SwipeRefreshLayout.
 * Layouts can then bind a presentation-model Boolean to the layout's refresh indicator.
 */
package com.sydemex.petrometer.viewmodel;

import android.support.v4.widget.SwipeRefreshLayout;
import org.robobinding.viewattribute.BindingAttributeMapper;
import org.robobinding.viewattribute.BindingAttributeMappings;

public class SwipeRefreshBindingConfig implements BindingAttributeMapper<SwipeRefreshLayout>
{

    public SwipeRefreshBindingConfig()
    {

    }

    @Override
    public void mapBindingAttributes(BindingAttributeMappings<SwipeRefreshLayout> binding) {

        binding.mapProperty(RefreshingBinder.class, "refreshing");

    }
}
