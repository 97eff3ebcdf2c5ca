package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.view.customview.CircleDisplay;

public class CircleDisplayBinder implements org.a.l.f<CircleDisplay> {

    @Override
    public void a(org.a.l.d_2<CircleDisplay>
                                     binder) {
        binder.a(MaxValueBinder.class,
                "maxvalue");
        binder.a(ValueBinder.class,
                "value");
        binder.a(UnitBinder.class,
                "unit");
        binder.a(Line1Binder.class,
                "line1");
    }
}
