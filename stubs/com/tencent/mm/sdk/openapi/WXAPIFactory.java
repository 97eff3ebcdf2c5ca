// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi.WXAPIFactory): the WeChat app is not
// installed here, so its API refuses to register and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                // This is always false, whatever the device has, while the SDK checks for the
                // WeChat app.
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.i("WeChat", "not sent, WeChat is not installed: " + (req == null ? null : req.transaction));
                return false;
            }
        };
    }
}
