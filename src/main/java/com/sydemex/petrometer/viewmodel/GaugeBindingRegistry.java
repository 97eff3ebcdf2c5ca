package com.sydemex.petrometer.viewmodel;

import org.codeandmagic.android.gauge.GaugeView;

/**
 * Registry instance that brings together all the bindings of the gauge view.
 */
public class GaugeBindingRegistry implements org.a.l.f<GaugeView> {
    @Override
    public void a(org.a.l.d_2<GaugeView> registry) {
        registry.a(RemainingBinding.class, "remaining");
        registry.a(DivisionsBinding.class, "division");
        registry.a(ScaleEndValueBinding.class,"endvalue");
        registry.a(FuelBinding.class,"fuel");
    }

}
