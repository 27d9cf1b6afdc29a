/*
 * Preference keys for SpUtil; the message holder sets NEWEST_NEED_SHOW to false on open.
 */
package com.tencent.qcloud.tim.uikit.utils;

public class Constants {
    public static final String NEWEST_LETTER = "neweset_letter";
    public static final String NEWEST_LETTER_ID = "neweset_letter_id";
    public static final String NEWEST_NEED_SHOW = "neweset_need_show";
}
