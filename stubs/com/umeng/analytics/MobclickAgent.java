// Stand-in for UMeng analytics' MobclickAgent (com.umeng.analytics): no analytics
// server is had here, so page pauses/resumes and error reports are only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "UMeng";

    public enum EScenarioType { E_UM_NORMAL }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + name(context));
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + name(context));
    }

    public static void reportError(Context context, String error) {
        Log.e(TAG, "error: " + error);
    }

    /**
     * This only logs, while the real agent applies the scenario type.
     */
    public static void setScenarioType(Context context, EScenarioType type) {
        Log.d(TAG, "scenario " + type);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
