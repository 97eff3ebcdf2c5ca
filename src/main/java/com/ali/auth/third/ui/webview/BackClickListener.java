/*
 * Click listener that forwards every click to the held activity's goBack, whichever view fired it.
 */
package com.ali.auth.third.ui.webview;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
    final BaseWebViewActivity activity;

    BackClickListener(BaseWebViewActivity baseWebViewActivity) {
        this.activity = baseWebViewActivity;
    }

    @Override
    public void onClick(View v)
    {
        activity.goBack();
    }
}
