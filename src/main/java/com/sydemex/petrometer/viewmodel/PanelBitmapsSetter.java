package com.sydemex.petrometer.viewmodel;

import android.graphics.Bitmap;

import com.sydemex.petrometer.view.customview.ImageWrapPanel;

import java.util.List;

public class PanelBitmapsSetter implements org.a.l.d.h<ImageWrapPanel, List<Bitmap>> {

    @Override
    public void updateView(ImageWrapPanel view, List<Bitmap> value) {
        if (value != null) {
            view.setBitmaps(value);
        }
    }
}
