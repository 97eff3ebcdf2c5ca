package com.sydemex.petrometer.viewmodel;

import org.codeandmagic.android.gauge.GaugeView;

public class FuelBinding implements org.a.l.d.h<GaugeView, Float> {
    @Override
    public void updateView(GaugeView view, Float fuel) {
        view.setFuel(fuel);
    }
}
