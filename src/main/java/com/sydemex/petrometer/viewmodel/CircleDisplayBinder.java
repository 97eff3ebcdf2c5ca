/*
 * Registers four one-way bindable attributes on CircleDisplay, namely maxvalue, value, unit and
 * line1. Each name is linked to a binder class that pushes the bound value into the view.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.viewattribute.BindingAttributeMapper;
import org.robobinding.viewattribute.BindingAttributeMappings;

import com.sydemex.petrometer.view.customview.CircleDisplay;

public class CircleDisplayBinder implements BindingAttributeMapper<CircleDisplay> {

    @Override
    public void mapBindingAttributes(BindingAttributeMappings<CircleDisplay>
                                     binder) {
        binder.mapProperty(MaxValueBinder.class,
                "maxvalue");
        binder.mapProperty(ValueBinder.class,
                "value");
        binder.mapProperty(UnitBinder.class,
                "unit");
        binder.mapProperty(Line1Binder.class,
                "line1");
    }
}
