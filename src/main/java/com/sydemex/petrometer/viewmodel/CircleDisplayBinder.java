package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.view.customview.CircleDisplay;

public class CircleDisplayBinder implements org.a.l.f<CircleDisplay> {

    @Override
    public void mapBindingAttributes(org.a.l.d_2<CircleDisplay>
                                     binder) {
        binder.mapProperty(MaxValueBinder.class,
                "maxvalue");
        binder.mapProperty(ValueBinder.class,
                "value");
        binder.mapProperty(UnitBinder.class,
                "unit");
        binder.mapProperty(Line1Binder.class,
                "line1");
    }
}
