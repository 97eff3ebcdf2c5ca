/*
 * Loads each bound URL into the WebView after setting its default font size to 12; a null URL
 * leaves the current page and settings unchanged.
 */
package com.sydemex.petrometer.viewmodel;

import android.webkit.WebView;
import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;

public class WebViewUrlSetter implements OneWayPropertyViewAttribute<WebView,String> {
    @Override
    public void updateView(WebView view, String url) {
        if (url != null) {
            view.getSettings().setDefaultFontSize(12);
            view.loadUrl(url);
        }

    }
}
