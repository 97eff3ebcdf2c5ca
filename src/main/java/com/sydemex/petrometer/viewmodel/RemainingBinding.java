package com.sydemex.petrometer.viewmodel;

import org.codeandmagic.android.gauge.GaugeView;

public class RemainingBinding implements org.a.l.d.o<GaugeView, Float> {
    @Override
    public void updateView(GaugeView view, Float remaining) {
        view.setRemaining(remaining);
    }

    @Override
    public void updateView(GaugeView view, final org.a.i.ai<Float> target) {

        view.setOnValueChangeListener(new org.codeandmagic.android.gauge.b_2() {
            @Override
            public void onValueChange(GaugeView view, Float value) {
                target.setValue(value);
            }
        });

    }
}
