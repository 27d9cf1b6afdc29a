// Stand-in for Huawei's secure log helper: writes to the Android log.
package com.huawei.secure.android.common.util;

import android.util.Log;

public class LogsUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
