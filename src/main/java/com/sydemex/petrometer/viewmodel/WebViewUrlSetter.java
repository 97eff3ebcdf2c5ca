package com.sydemex.petrometer.viewmodel;

import android.webkit.WebView;

public class WebViewUrlSetter implements org.a.l.d.h<WebView,String> {
    @Override
    public void updateView(WebView view, String url) {
        if (url != null) {
            view.getSettings().setDefaultFontSize(12);
            view.loadUrl(url);
        }

    }
}
