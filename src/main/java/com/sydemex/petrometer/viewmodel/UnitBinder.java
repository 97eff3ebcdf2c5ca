package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.view.customview.CircleDisplay;

public class UnitBinder implements org.a.l.d.h<CircleDisplay, String> {

    @Override
    public void updateView(CircleDisplay view, String unit) {
        view.setUnit(unit);
    }
}
