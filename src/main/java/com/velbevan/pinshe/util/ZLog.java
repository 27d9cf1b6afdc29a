package com.velbevan.pinshe.util;

import android.util.Log;

/**
 * The app's log helper: every line goes to logcat under the given tag.
 */
public class ZLog {
    private static final String DEFAULT_TAG = "ZLog";

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }
}
