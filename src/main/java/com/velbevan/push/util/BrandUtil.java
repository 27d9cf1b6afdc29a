/*
 * Identifies the phone maker by matching fixed vendor names against Build.BRAND and
 * Build.MANUFACTURER. Callers use the result to choose the push token slot and IM certificate that
 * apply.
 */
package com.velbevan.push.util;

import android.os.Build;

import com.velbevan.pinshe.util.ZLog;

/**
 * Tells the phone maker from Build.BRAND and Build.MANUFACTURER, to pick the vendor push channel.
 */
public class BrandUtil {
    private static final String TAG = BrandUtil.class.getSimpleName();

    public static void printBrand() {
        ZLog.i(TAG, "brand: " + Build.BRAND + ", manufacturer: " + Build.MANUFACTURER + ", model: " + Build.MODEL);
    }

    public static boolean isBrandXiaoMi() {
        return is("xiaomi", "redmi");
    }

    public static boolean isBrandHuawei() {
        return is("huawei", "honor");
    }

    public static boolean isBrandOppo() {
        return is("oppo", "realme", "oneplus");
    }

    public static boolean isBrandVivo() {
        return is("vivo");
    }

    /**
     * Each name is compared with both brand and manufacturer, ignoring case and as a whole string.
     * A phone reporting "HONOR" therefore counts as Huawei, while "huawei2" matches nothing.
     */
    private static boolean is(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.BRAND) || name.equalsIgnoreCase(Build.MANUFACTURER)) {
                return true;
            }
        }
        return false;
    }
}
