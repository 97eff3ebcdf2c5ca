/*
 * One-way binding from a model's bitmap list to an ImageWrapPanel via setBitmaps. A null value is
 * ignored, so the panel keeps its current bitmaps.
 */
package com.sydemex.petrometer.viewmodel;

import android.graphics.Bitmap;
import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;

import com.sydemex.petrometer.view.customview.ImageWrapPanel;

import java.util.List;

public class PanelBitmapsSetter implements OneWayPropertyViewAttribute<ImageWrapPanel, List<Bitmap>> {

    @Override
    public void updateView(ImageWrapPanel view, List<Bitmap> value) {
        if (value != null) {
            view.setBitmaps(value);
        }
    }
}
