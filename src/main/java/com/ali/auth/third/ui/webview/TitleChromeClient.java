/*
 * Copies each page title the web view reports into the activity's title text, skipping it whenever
 * the activity's canReceiveTitle flag is false.
 */
package com.ali.auth.third.ui.webview;

import android.webkit.WebView;

class TitleChromeClient extends BridgeWebChromeClient
{
    final BaseWebViewActivity activity;

    TitleChromeClient(BaseWebViewActivity baseWebViewActivity) {
        this.activity = baseWebViewActivity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        if (activity.canReceiveTitle) {
            activity.titleText.setText(title);
        }
    }
}
