// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice, obfuscated as f_2): no push service is
// had here, so starting and stopping it is only written to the log.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class f_2 {
    /** stopWork(Context) */
    public static void stopWork(Context context) {
        Log.d("BaiduPush", "stopWork");
    }

    /** startWork(Context, int loginType, String apiKey) */
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.d("BaiduPush", "startWork (push service not available)");
    }
}
