// Stand-in for Alibaba Baichuan's AlibcTradeSDK (com.alibaba.baichuan.android.trade.AlibcTradeSDK): the Taobao trade
// service can't be had here, so asyncInit reports, on the main looper, that the SDK did not start.
package com.alibaba.baichuan.android.trade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    public static void asyncInit(Context context, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always fails; the real SDK can succeed.
                callback.onFailure(-1, "Baichuan trade SDK is not available");
            }
        });
    }
}
