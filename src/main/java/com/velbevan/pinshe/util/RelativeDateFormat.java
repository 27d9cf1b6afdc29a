package com.velbevan.pinshe.util;

/**
 * Durations as Chinese text.
 */
public class RelativeDateFormat {
    private static final long ONE_SECOND = 1000L;
    private static final long ONE_MINUTE = 60 * ONE_SECOND;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * A duration in milliseconds as days, hours and minutes, leading zero units left out:
     * 1,500,000 → "25分钟". Under a minute it gives seconds.
     */
    public static String getDatePoor(long duration) {
        if (duration < 0) {
            duration = 0;
        }
        long day = duration / ONE_DAY;
        long hour = duration % ONE_DAY / ONE_HOUR;
        long min = duration % ONE_HOUR / ONE_MINUTE;
        if (day == 0 && hour == 0 && min == 0) {
            return duration / ONE_SECOND + "秒";
        }
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append("天");
        }
        if (day > 0 || hour > 0) {
            sb.append(hour).append("小时");
        }
        sb.append(min).append("分钟");
        return sb.toString();
    }
}
