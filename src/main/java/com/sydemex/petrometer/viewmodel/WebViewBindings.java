/*
 * Registers the one-way "url" binding attribute for WebView, so a bound string property is handled
 * by WebViewUrlSetter.
 */
package com.sydemex.petrometer.viewmodel;

import android.webkit.WebView;
import org.robobinding.viewattribute.BindingAttributeMapper;
import org.robobinding.viewattribute.BindingAttributeMappings;

public class WebViewBindings implements BindingAttributeMapper<WebView> {
    @Override
    public void mapBindingAttributes(BindingAttributeMappings<WebView> binder) {
        binder.mapProperty(WebViewUrlSetter.class, "url");
    }
}
