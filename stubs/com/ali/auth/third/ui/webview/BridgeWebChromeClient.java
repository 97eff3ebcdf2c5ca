// Stand-in for the Ali auth SDK's BridgeWebChromeClient (com.ali.auth.third.ui.webview): the chrome client of its
// sign-in web pages.
package com.ali.auth.third.ui.webview;

import android.webkit.WebChromeClient;

public class BridgeWebChromeClient extends WebChromeClient {
}
