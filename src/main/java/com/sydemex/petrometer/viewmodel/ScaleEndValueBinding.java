package com.sydemex.petrometer.viewmodel;

import org.codeandmagic.android.gauge.GaugeView;

public class ScaleEndValueBinding implements org.a.l.d.h<GaugeView, Float> {
    @Override
    public void updateView(GaugeView view, Float scaleEnd) {
        view.setScaleEndValue(scaleEnd);
    }
}
