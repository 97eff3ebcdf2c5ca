package com.sydemex.petrometer.viewmodel;

import com.sydemex.petrometer.view.customview.ImageWrapPanel;

public class PanelBitmapsBinding implements org.a.l.f<ImageWrapPanel> {
    public PanelBitmapsBinding() {
    }

    @Override
    public void a(org.a.l.d_2<ImageWrapPanel> binder) {
        binder.a(PanelBitmapsSetter.class, "bitmaps");
    }
}
