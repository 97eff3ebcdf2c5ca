package com.sydemex.petrometer.viewmodel;

import android.webkit.WebView;

public class WebViewBindings implements org.a.l.f<WebView> {
    @Override
    public void mapBindingAttributes(org.a.l.d_2<WebView> binder) {
        binder.mapProperty(WebViewUrlSetter.class, "url");
    }
}
