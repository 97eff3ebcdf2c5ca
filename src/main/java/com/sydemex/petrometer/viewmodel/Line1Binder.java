package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.view.customview.CircleDisplay;

public class Line1Binder implements org.a.l.d.h<CircleDisplay, String> {

    @Override
    public void updateView(CircleDisplay view, String line1) {
        view.setLine1(line1);
    }
}
