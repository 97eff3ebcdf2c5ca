/*
 * Click listener that calls finish on the held activity for every click, whichever view fired it.
 */
package com.ali.auth.third.ui.webview;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
    final BaseWebViewActivity activity;

    CloseClickListener(BaseWebViewActivity baseWebViewActivity) {
        this.activity = baseWebViewActivity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
