package com.sydemex.petrometer.viewmodel;

import org.codeandmagic.android.gauge.GaugeView;

public class DivisionsBinding implements org.a.l.d.h<GaugeView, Integer> {
    @Override
    public void updateView(GaugeView view, Integer divisions) {
        view.setDivisions(divisions);
    }
}
