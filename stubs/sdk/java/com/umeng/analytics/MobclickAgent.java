// Stand-in for Umeng analytics: page sessions are only logged on the device; nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void onResume(Context context) {
        if (sDebug) {
            Log.d("MobclickAgent", "session resume " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (sDebug) {
            Log.d("MobclickAgent", "session pause " + context.getClass().getSimpleName());
        }
    }
}
