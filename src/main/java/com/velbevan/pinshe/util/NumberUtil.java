package com.velbevan.pinshe.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Number texts for counters and prices.
 */
public class NumberUtil {

    /**
     * Counts under 10000 as they are, larger ones in 万 with one decimal: 12345 → "1.2万".
     */
    public static String getNumberFormat(long number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        DecimalFormat format = new DecimalFormat("0.#");
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(number / 10000.0) + "万";
    }

    /**
     * Two decimals at most: 0.3333 → "0.33", 2.0 → "2".
     */
    public static String decimalFormat(double value) {
        DecimalFormat format = new DecimalFormat("0.##");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }
}
