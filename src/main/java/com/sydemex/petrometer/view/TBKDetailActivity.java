package com.sydemex.petrometer.view;

import android.os.Bundle;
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
public class TBKDetailActivity extends android.support.v7.a.b_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbk_detail);

        android.support.v7.a.a_2 actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(16);
        View actionBarView = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        actionBar.setCustomView(actionBarView, new android.support.v7.a.a_2.b_2(
                android.support.v7.a.a_2.b_2.MATCH_PARENT, android.support.v7.a.a_2.b_2.MATCH_PARENT,
                Gravity.CENTER));
        actionBarView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) actionBarView.findViewById(R.id.subpage_title);

        Bundle theBundle = getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");
        TaobaoItem item = theBundle.getParcelable("tbkItem");
        WebView webView = (WebView) findViewById(R.id.tbk_web_view);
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
