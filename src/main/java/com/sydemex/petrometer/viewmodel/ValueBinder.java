package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.view.customview.CircleDisplay;

public class ValueBinder implements org.a.l.d.h<CircleDisplay, Float> {

    @Override
    public void updateView(CircleDisplay view, Float value) {
        view.setValue(value);
    }
}
