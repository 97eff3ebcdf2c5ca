// Stand-in for the Ali auth SDK's BaseWebViewActivity (com.ali.auth.third.ui.webview): a web page under a title
// bar with back and close buttons; the page's title shows in the bar while canReceiveTitle is set.
package com.ali.auth.third.ui.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseWebViewActivity extends Activity {
    protected WebView webView;
    protected boolean canReceiveTitle = true;
    protected TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new BackClickListener(this));
        titleText = new TextView(this);
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(new CloseClickListener(this));
        bar.addView(back);
        bar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(close);
        root.addView(bar);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new TitleChromeClient(this));
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    /** Goes back a page in the web view, or leaves when there is none. */
    public void goBack() {
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }
}
