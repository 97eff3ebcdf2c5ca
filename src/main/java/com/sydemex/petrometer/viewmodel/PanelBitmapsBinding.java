package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.view.customview.ImageWrapPanel;

public class PanelBitmapsBinding implements org.a.l.f<ImageWrapPanel> {
    public PanelBitmapsBinding() {
    }

    @Override
    public void mapBindingAttributes(org.a.l.d_2<ImageWrapPanel> binder) {
        binder.mapProperty(PanelBitmapsSetter.class, "bitmaps");
    }
}
