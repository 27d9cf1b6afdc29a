// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): time formatting.
package com.tencent.qcloud.tim.uikit.utils;

import java.util.Locale;

public class DateTimeUtil {
    /** A remaining time in seconds as mm:ss, or h:mm:ss from one hour on. */
    public static String getCountDownTime(int seconds) {
        int s = Math.max(seconds, 0);
        int hours = s / 3600;
        int minutes = s % 3600 / 60;
        int secs = s % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, secs);
    }
}
