package com.sydemex.petrometer.viewmodel;

import org.codeandmagic.android.gauge.GaugeView;

/**
 * Registry instance that brings together all the bindings of the gauge view.
 */
public class GaugeBindingRegistry implements org.a.l.f<GaugeView> {
    @Override
    public void mapBindingAttributes(org.a.l.d_2<GaugeView> registry) {
        registry.mapProperty(RemainingBinding.class, "remaining");
        registry.mapProperty(DivisionsBinding.class, "division");
        registry.mapProperty(ScaleEndValueBinding.class,"endvalue");
        registry.mapProperty(FuelBinding.class,"fuel");
    }

}
