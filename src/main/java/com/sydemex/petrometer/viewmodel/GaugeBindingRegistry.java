/*
 * Maps four layout attribute names on a GaugeView to binding classes: remaining, division,
 * endvalue and fuel. Only remaining is two-way; the other three only push model values into the
 * gauge.
 */
package com.sydemex.petrometer.viewmodel;

import org.codeandmagic.android.gauge.GaugeView;
import org.robobinding.viewattribute.BindingAttributeMapper;
import org.robobinding.viewattribute.BindingAttributeMappings;

/**
 * Registry instance that brings together all the bindings of the gauge view.
 */
public class GaugeBindingRegistry implements BindingAttributeMapper<GaugeView> {
    @Override
    public void mapBindingAttributes(BindingAttributeMappings<GaugeView> registry) {
        registry.mapProperty(RemainingBinding.class, "remaining");
        registry.mapProperty(DivisionsBinding.class, "division");
        registry.mapProperty(ScaleEndValueBinding.class,"endvalue");
        registry.mapProperty(FuelBinding.class,"fuel");
    }

}
