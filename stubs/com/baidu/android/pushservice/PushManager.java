// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice): no push service is
// had here, so starting and stopping it is only written to the log.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    public static void stopWork(Context context) {
        Log.d("BaiduPush", "stopWork");
    }

    /**
     * Only logs; Baidu's starts push.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.d("BaiduPush", "startWork (push service not available)");
    }
}
