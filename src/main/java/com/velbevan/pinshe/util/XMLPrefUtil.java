/*
 * Wraps one private SharedPreferences file in typed reads and writes. Each call looks the file up
 * again by name, and every write uses apply, which updates memory at once, writes to disk in the
 * background and reports no result. Listeners registered here hear about changes to this file.
 */
package com.velbevan.pinshe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.List;

/**
 * The app's general settings file. TUIKit's SpUtil.isLogin reads the token from this same file
 * ("NormalSetting"), so the name must stay.
 */
public class XMLPrefUtil {
    public static final String TAG = "XMLPrefUtil";
    /**
     * Package-private, so other classes in this package can open the same file.
     */
    static final String FILE_NAME = "NormalSetting";

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        // If the key holds a value of another type, the getter throws ClassCastException.
        return pref(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        pref(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return pref(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        pref(context).edit().putInt(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return pref(context).getFloat(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        pref(context).edit().putFloat(key, value).apply();
    }

    /**
     * Writes all pairs in one edit, so listeners never see half of them.
     */
    public static void putStringKeyValues(Context context, List<Pair<String, String>> pairs) {
        SharedPreferences.Editor editor = pref(context).edit();
        for (Pair<String, String> pair : pairs) {
            // A repeated key keeps the value from its last pair.
            editor.putString(pair.first, pair.second);
        }
        editor.apply();
    }

    public static void registerChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds listeners weakly, so the caller must keep its own reference or
        // the listener may stop being called.
        pref(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void removeChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        pref(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
