package com.velbevan.pinshe.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Storage and memory sizes of the device.
 */
public class SDCardUtils {

    /**
     * Total RAM in bytes, 0 when it can't be read.
     */
    public static long getRAMSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }
}
