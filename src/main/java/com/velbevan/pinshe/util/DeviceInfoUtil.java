/*
 * Builds a tag from the default locale: language and country joined by a hyphen, or the language
 * alone.
 */
package com.velbevan.pinshe.util;

import java.util.Locale;

public class DeviceInfoUtil {

    /**
     * The device's language, e.g. "zh-CN".
     */
    public static String getDeviceDefaultLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
