package com.velbevan.pinshe.util;

import com.velbevan.pinshe.MyApplication;

/**
 * dp to px with the application's display density.
 */
public class DensityUtil {

    public static int dip2px(float dpValue) {
        final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
