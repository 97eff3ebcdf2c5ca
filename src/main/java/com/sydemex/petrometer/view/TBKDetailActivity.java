/*
 * Hosts a Taobao item page, cart page or order page in a WebView under a custom title bar with a
 * back button. The launching bundle decides which one. A "tbkItem" parcelable sets the title to
 * the item's title and loads its click URL. Without it, pageType "cart" gives the cart title, and
 * any other value, including none, gives the order title, with no page loaded.
 */
package com.sydemex.petrometer.view;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.TaobaoItem;

/**
 * 淘宝客商品详情、购物车和订单页（百川交易页的容器）。
 * 从商品打开时带 "tbkItem"，从标题栏打开时带 pageType "cart" / "order"。
 */
public class TBKDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbk_detail);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionBarView = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        actionBarView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) actionBarView.findViewById(R.id.subpage_title);

        Bundle theBundle = getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");
        // The bundle extra is required; a missing one makes getParcelable throw a
        // NullPointerException.
        TaobaoItem item = theBundle.getParcelable("tbkItem");
        WebView webView = (WebView) findViewById(R.id.tbk_web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        if (item != null) {
            titleView.setText(item.title);
            webView.loadUrl(item.clickUrl);
        } else if ("cart".equals(theBundle.getString("pageType"))) {
            titleView.setText(R.string.tbk_cart_title);
        } else {
            titleView.setText(R.string.tbk_order_title);
        }
    }
}
