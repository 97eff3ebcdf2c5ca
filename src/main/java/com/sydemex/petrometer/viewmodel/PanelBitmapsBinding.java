/*
 * Registers a bindable "bitmaps" property on ImageWrapPanel for RoboBinding layouts.
 * PanelBitmapsSetter receives the bound list of Bitmap values and applies it.
 */
package com.sydemex.petrometer.viewmodel;

import org.robobinding.viewattribute.BindingAttributeMapper;
import org.robobinding.viewattribute.BindingAttributeMappings;

import com.sydemex.petrometer.view.customview.ImageWrapPanel;

public class PanelBitmapsBinding implements BindingAttributeMapper<ImageWrapPanel> {
    public PanelBitmapsBinding() {
    }

    @Override
    public void mapBindingAttributes(BindingAttributeMappings<ImageWrapPanel> binder) {
        binder.mapProperty(PanelBitmapsSetter.class, "bitmaps");
    }
}
