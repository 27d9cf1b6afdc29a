/*
 * Stores config, category and brand JSON text under three keys of one private SharedPreferences
 * file, and hands it back to callers. The config and category getters fall back to JSON files
 * bundled in assets when nothing is stored yet. The two sync methods call the server only while
 * the stored value is still empty, and save the response's "data" object through the matching
 * insert method. The URL helpers read the config through getConfigInfo and pull single fields out
 * of it.
 */
package com.velbevan.pinshe;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.ZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsManager {
    public static final String TAG = UserSettingsManager.class.getSimpleName();

    final static String UserSettingsFileName = "UserSettings";

    /**
     * Opened once on first use and reused for the rest of the process, so only the first caller's
     * context is used to open the file.
     */
    private static SharedPreferences mSharedPref = null;

    private static final String SETTING_KEY_CONFIG_INFO = "key_configinfo_json";

    private static final String SETTING_KEY_CATEGORY_INFO = "key_category_info_json";

    private static final String SETTING_KEY_BRAND_INFO = "key_brand_info_json";

    /**
     * Every read and write goes through this lazy getter, so no separate setup call is needed
     * before using the other methods.
     */
    private static SharedPreferences initXml(Context context) {
        if (mSharedPref == null) {
            mSharedPref = context.getSharedPreferences(UserSettingsFileName, Context.MODE_PRIVATE);
        }
        return mSharedPref;
    }

    static void insertConfigInfo(Context context, String jsonString) {
        // Null or empty input is dropped, so a stored value is never blank; this keeps the asset
        // fallback and the sync checks working.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        initXml(context).edit().putString(SETTING_KEY_CONFIG_INFO, jsonString).apply();

        ZLog.i(TAG, "insert configinfo to xml");
    }

    static String getConfigInfo(Context context) {
        String info = initXml(context).getString(SETTING_KEY_CONFIG_INFO, "");

        ZLog.i(TAG, "read config info from xml" + info);

        // With no stored value, the bundled asset is returned, so callers normally get JSON even
        // before the first sync.
        if (TextUtils.isEmpty(info))
            info = getDefaultConfigInfo(context);

        return info;
    }

    static String getDefaultConfigInfo(Context context) {
        ZLog.i(TAG, "read config info from assets file zfdefaultconfiginfo.json");
        return GlobalUtil.getDataFromAssets("zfdefaultconfiginfo.json");

    }

    // 如果检测到本地缓存没有, 重新接口请求一次
    static void syncConfigInfoAgain() {
        // Reads the preference directly rather than through getConfigInfo, because the asset
        // fallback would make the cache look filled and the request would never be made.
        String info = initXml(MyApplication.getInstance()).getString(SETTING_KEY_CONFIG_INFO, "");
        if (!TextUtils.isEmpty(info)) {
            return;
        }
        NetService.getConfigInfo(0, new NetworkUtil.HttpCallback() {
            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG, response);
                try {
                    JSONObject responseDict = new JSONObject(response);
                    JSONObject commMsg = responseDict
                            .optJSONObject("message");
                    JSONObject dataJson = responseDict
                            .optJSONObject("data");

                    // If the response has no "message" object, commMsg is null and the call
                    // throws; the catch below swallows it and nothing is stored. A missing code
                    // defaults to -1, which counts as failure.
                    int code = commMsg.optInt("code", -1);
                    String userMsg = commMsg.optString("userMsg", "");

                    if (code == 1 && dataJson != null) {
                        // if length = 0,not insert
                        if (dataJson.length() != 0) {
                            ZLog.i(TAG, "insert config info to local xml,config info is "
                                    + dataJson.toString());
                            UserSettingsManager.insertConfigInfo(MyApplication.getInstance(),
                                    dataJson.toString());
                        }
                        else {
                            ZLog.i(TAG, "config version info is {}"
                                    + " because no version change to local");

                        }
                    }
                    else {
                        ZLog.e(TAG, "error to get config info ,api response msg is "
                                + userMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServerError() {
                ZLog.e(TAG, "error to get config info");
            }

            @Override
            public void onNetworkError() {
                ZLog.e(TAG, "error to get config info");
            }
        });

    }

    public static void insertCategoryInfo(Context context, String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        initXml(context).edit().putString(SETTING_KEY_CATEGORY_INFO, jsonString).apply();

        ZLog.i(TAG, "insert category info to xml");
    }

    public static String getCategoryInfo(Context context) {
        String info = initXml(context).getString(SETTING_KEY_CATEGORY_INFO, "");

        ZLog.i(TAG, "read category info from xml");

        if (TextUtils.isEmpty(info))
            info = getDefaultCategoryInfo(context);

        return info;
    }

    public static String getDefaultCategoryInfo(Context context) {
        ZLog.i(TAG, "read category info from assets file categoryinfo.json");

        return GlobalUtil.getDataFromAssets("categoryinfo.json");

    }

    // 如果检测到本地缓存没有, 重新接口请求一次
    public static void syncCategoryInfoAgain() {
        // Checked directly against the preference for the same reason as the config sync:
        // getCategoryInfo would return the asset default and hide the empty cache.
        String info = initXml(MyApplication.getInstance()).getString(SETTING_KEY_CATEGORY_INFO, "");
        if (!TextUtils.isEmpty(info)) {
            return;
        }
        NetService.requestGetCategory(0, new NetworkUtil.HttpCallback() {
            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG, response);
                try {
                    JSONObject responseDict = new JSONObject(response);
                    JSONObject commMsg = responseDict
                            .optJSONObject("message");
                    JSONObject dataJson = responseDict
                            .optJSONObject("data");

                    int code = commMsg.optInt("code", -1);
                    String userMsg = commMsg.optString("userMsg", "");

                    if (code == 1 && dataJson != null) {
                        // if length = 0,not insert
                        if (dataJson.length() != 0) {
                            ZLog.i(TAG, "insert category info to local xml,category info is "
                                    + dataJson.toString());
                            UserSettingsManager.insertCategoryInfo(MyApplication.getInstance(),
                                    dataJson.toString());
                        }
                        else {
                            ZLog.i(TAG, "category version info is {}"
                                    + " because no version change to local");
                        }
                    }
                    else {
                        ZLog.e(TAG, "error to get category info ,api response msg is "
                                + userMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServerError() {
                ZLog.e(TAG, "error to get category info");
            }

            @Override
            public void onNetworkError() {
                ZLog.e(TAG, "error to get category info");
            }
        });

    }

    public static void insertBrandInfo(Context context, String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        initXml(context).edit().putString(SETTING_KEY_BRAND_INFO, jsonString).apply();

        ZLog.i(TAG, "insert brand info to xml");
    }

    /**
     * Unlike config and category, there is no asset fallback here, so this returns an empty string
     * until something has been inserted.
     */
    public static String getBrandInfo(Context context) {
        String info = initXml(context).getString(SETTING_KEY_BRAND_INFO, "");

        ZLog.i(TAG, "read brand info from xml");

        return info;
    }

    /**
     * Appends the config's "imgUrlappendStr" value to url. For example, "a.jpg" with a value of
     * "?x" gives "a.jpg?x". A missing key makes optString return "", so url comes back unchanged,
     * and unparseable config text also returns url as passed.
     */
    public static String getQuality15Url(String url) {
        String config = getConfigInfo(MyApplication.getInstance());
        try {
            JSONObject jsonObject = new JSONObject(config);
            url = url + jsonObject.optString("imgUrlappendStr");
            ZLog.i(TAG,"getQuality15Url: "+url);
            return url;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Returns an empty string when the config has no "protocolUrlEvaluteService" key, and null
     * only when the config text can't be parsed as JSON.
     */
    public static String getProtocolUrlEvaluteService() {
        String config = getConfigInfo(MyApplication.getInstance());
        try {
            JSONObject jsonObject = new JSONObject(config);
            String url  =jsonObject.optString("protocolUrlEvaluteService");
            ZLog.i(TAG,"protocolUrlEvaluteService: "+url);

            return url;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like getQuality15Url but appends "imgPreviewUrlappendStr"; a missing key or
     * unparseable config leaves url unchanged.
     */
    public static String getQuality35Url(String url) {
        String config = getConfigInfo(MyApplication.getInstance());
        try {
            JSONObject jsonObject = new JSONObject(config);
            url = url + jsonObject.optString("imgPreviewUrlappendStr");
            ZLog.i(TAG,"getQuality35Url: "+url);

            return url;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }
}
