// Stand-in for UMeng analytics' MobclickAgent (com.umeng.analytics, obfuscated as com.d.a.c_2): no analytics
// server is had here, so page pauses/resumes and error reports are only written to the log.
package com.d.a;

import android.content.Context;
import android.util.Log;

public class c_2 {
    private static final String TAG = "UMeng";

    /** EScenarioType */
    public enum a_2 { E_UM_NORMAL }

    /** onPause(Context) */
    public static void onPause(Context context) {
        Log.d(TAG, "pause " + name(context));
    }

    /** onResume(Context) */
    public static void onResume(Context context) {
        Log.d(TAG, "resume " + name(context));
    }

    /** reportError(Context, String) */
    public static void reportError(Context context, String error) {
        Log.e(TAG, "error: " + error);
    }

    /** setScenarioType(Context, EScenarioType) */
    public static void setScenarioType(Context context, a_2 type) {
        Log.d(TAG, "scenario " + type);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
