/*
 * Opens a web page in an in-app WebView under a custom action bar that only offers a back button.
 * The URL comes from the "web_url" string in the intent bundle stored under the shared bundle key.
 */
package com.sydemex.petrometer.view;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydemex.petrometer.R;

public class BrowserActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // show the custom view
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater = getLayoutInflater();
        View customActionBarView = inflater.inflate(R.layout.subpage_actbar_view, null);
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        View back = customActionBarView.findViewById(R.id.actionbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        // With a plain WebViewClient set, links the page opens load inside this WebView instead of
        // being handed to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);

        // LOAD_NO_CACHE makes every load go to the network and ignore the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // DOM storage and the database API are switched on so that pages using web storage can
        // run.
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // The bundle must be present and must hold "web_url", since its result is used without a
        // check.
        Bundle extras = getIntent().getBundleExtra(
                "com.sydemex.petrometer.view.theBundle");
        String url = extras.getString("web_url");
        webView.loadUrl(url);
    }
}
