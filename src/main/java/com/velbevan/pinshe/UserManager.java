/*
 * Stores per-device and per-user values through XMLPrefUtil, with static put and get pairs for
 * screen metrics, device ids, several push tokens, location JSON, letter ids, and the login token
 * and user id. The user profile is kept both as one JSON string and as a parsed UserInfo in the
 * static mUserInfo, which getUserinfo fills from the stored string on first use. The profile save
 * helpers change fields on that shared cached object and then write the whole object back through
 * UserInfo.toJson and insertUserInfo, so cache and store stay in step, and clearUser empties both.
 * Methods without a Context use MyApplication.getInstance() instead, and the usage and config
 * calls are forwarded unchanged to UserDatasManager and UserSettingsManager.
 */
package com.velbevan.pinshe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.velbevan.pinshe.util.XMLPrefUtil;
import com.velbevan.pinshe.util.ZLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    /**
     * Log tag passed to every ZLog call in this class.
     */
    public static final String TAG = UserManager.class.getSimpleName();
    public static final String SETTING_KEY_INVITE_USERID = "key_invite_userid";
    /**
     * Key of the login token; isUserLogin treats any non-empty value stored under it as logged in.
     */
    public static final String SETTING_KEY_APP_TOKEN = "key_app_token";
    public static final String SETTING_KEY_USER_ID = "key_app_userid";
    /**
     * Read by getUserSig; no method in this class writes this key.
     */
    public static final String USERSIG = "userSig";

    public static final String SETTING_KEY_H5_LINK_CHANNEL = "key_h5_link_channel";

    /**
     * Parsed profile shared by every profile getter and saver. It is null until getUserinfo or
     * insertUserInfoAndRefresh fills it, and null again after clearUser.
     */
    private static UserInfo mUserInfo ;

    public static void putLinkChannel(Context context, String channelType)
    {
        // There is no null or empty check here, so an empty channel replaces a stored one.
        XMLPrefUtil.putString(context,SETTING_KEY_H5_LINK_CHANNEL,channelType);
    }

    public static String getLinkChannel(Context context)
    {
       // Returns an empty string when no channel has been stored.
       return XMLPrefUtil.getString(context,SETTING_KEY_H5_LINK_CHANNEL,"");
    }

    public static void putInviteUserId(Context context, String userId)
    {
        XMLPrefUtil.putString(context,SETTING_KEY_INVITE_USERID,userId);
    }

    public static String getInviteUserId(Context context)
    {
        return XMLPrefUtil.getString(context,SETTING_KEY_INVITE_USERID,"");
    }
    /*
   屏幕密度
    */
    private static final String SETTINGS_DEVICE_SCREEN_DENSITY = "key_screen_density";
    /**
     * 存屏幕密度到设置
     */
    public static void putScreenDensity(Context context, float density) {
        // getScreenDensity falls back to 0, so 0 means that no density has been stored yet.
        XMLPrefUtil.putFloat(context, SETTINGS_DEVICE_SCREEN_DENSITY, density);
    }

    /**
     * get屏幕密度
     */
    public static float getScreenDensity(Context context) {
      return XMLPrefUtil.getFloat(context, SETTINGS_DEVICE_SCREEN_DENSITY,0);

    }
    /*
     系统字体大小
     */
    private static final String SETTINGS_DEVICE_SYSTEM_TEXT_SIZE = "key_system_text_size";
    /**
     * 存系统字体大小到设置
     */
    public static void putSystemTextSize(Context context, int size) {
        XMLPrefUtil.putInt(context, SETTINGS_DEVICE_SYSTEM_TEXT_SIZE, size);
    }
    /**
     * get系统字体大小
     */
    public static int getSystemTextSize(Context context) {
       // Falls back to 0 when no size has been stored.
       return XMLPrefUtil.getInt(context, SETTINGS_DEVICE_SYSTEM_TEXT_SIZE,0);
    }


    //----自己的设备ID
    private static final String SETTINGS_ZHUANFAN_SELF_DEVICE_ID = "key_self_deviceid";

    public static void putUUID(Context context, String selfDeviceId) {
        // Null or empty ids are skipped, so this method can never clear a stored id.
        if (!TextUtils.isEmpty(selfDeviceId)){
            XMLPrefUtil.putString(context, SETTINGS_ZHUANFAN_SELF_DEVICE_ID, selfDeviceId);
        }
    }

    public static String getUUID(Context context) {
        String uuid = "";
        String findid = XMLPrefUtil.getString(context, SETTINGS_ZHUANFAN_SELF_DEVICE_ID, "");
        // Maps a null result to an empty string, so callers get a non-null id in both branches.
        if (findid == null) {
            uuid = "";
        } else {
            uuid = findid;
        }
        return uuid;
    }

    //设备高度
    private static final String SETTINGS_DEVICE_HEIGHT = "key_device_height";
    public static void putDeviceHeight(Context context, int height) {
        XMLPrefUtil.putInt(context, SETTINGS_DEVICE_HEIGHT, height);
    }

    public static int getDeviceHeight(Context context) {
        // Returns 0 when no height has been stored; getDeviceWidth behaves the same way.
        int heigth = 0;
        heigth = XMLPrefUtil.getInt(context, SETTINGS_DEVICE_HEIGHT, 0);
        return heigth;
    }

    //设备宽度
    private static final String SETTINGS_DEVICE_WIDTH = "key_device_width";
    public static void putDeviceWidth(Context context, int width) {
        XMLPrefUtil.putInt(context, SETTINGS_DEVICE_WIDTH, width);
    }

    public static int getDeviceWidth(Context context) {
        int width = 0;
        width = XMLPrefUtil.getInt(context, SETTINGS_DEVICE_WIDTH, 0);
        return width;
    }

    //-------提供的OAID
    private static final String SETTINGS_DEVICE_OAID = "key_device_OAID";

    public static void putOAID(Context context, String deviceid) {
        // Null or empty ids are skipped, so an OAID that was stored earlier survives a blank
        // value.
        if (!TextUtils.isEmpty(deviceid)) {
            XMLPrefUtil.putString(context, SETTINGS_DEVICE_OAID, deviceid);
        }
    }

    public static String getOAID(Context context) {
        String deviceid = "";
        String findid = XMLPrefUtil.getString(context, SETTINGS_DEVICE_OAID, "");
        if (findid == null) {
            deviceid = "";
        } else {
            deviceid = findid;
        }
        return deviceid;
    }


    private static final String SETTINGS_UMENG_PUSH_DEVICE_TOKEN = "key_umengpush_devicetoken";

    public static void putUmengPushDeviceToken(Context context, String devicetoken) {
        // Has the same empty-skip rule as putOAID; the getter below maps null to an empty string.
        if (!TextUtils.isEmpty(devicetoken)) {
            XMLPrefUtil.putString(context, SETTINGS_UMENG_PUSH_DEVICE_TOKEN, devicetoken);
        }
    }

    public static String getUmengPushDeviceToken(Context context) {
        String devicetoken = "";
        String findtoken = XMLPrefUtil.getString(context, SETTINGS_UMENG_PUSH_DEVICE_TOKEN, "");
        if (findtoken == null) {
            devicetoken = "";
        } else {
            devicetoken = findtoken;
        }
        return devicetoken;
    }

    private static final String SETTINGS_HUAWEI_PUSH_TOKEN = "key_huawei_push_token";

    public static void putHuaweiPushToken(Context context, String pushToken) {
        // Only null is rejected here, unlike putUUID and putOAID, so an empty token is written and
        // replaces an earlier one; the other vendor token setters follow the same rule.
        if (pushToken != null) {
            XMLPrefUtil.putString(context, SETTINGS_HUAWEI_PUSH_TOKEN, pushToken);
        }
    }

    public static String getHuaweiPushToken(Context context) {
        String huaweiPushToken = "";
        // Uses the same null-to-empty mapping as getUUID; the other vendor token getters repeat
        // it.
        String findtoken = XMLPrefUtil.getString(context, SETTINGS_HUAWEI_PUSH_TOKEN, "");
        if (findtoken == null) {
            huaweiPushToken = "";
        } else {
            huaweiPushToken = findtoken;
        }
        return huaweiPushToken;

    }

    private static final String SETTINGS_XIAOMI_PUSH_TOKEN = "key_xiaomi_push_token";

    public static void putXiaomiPushToken(Context context, String pushToken) {
        if (pushToken != null) {
            XMLPrefUtil.putString(context, SETTINGS_XIAOMI_PUSH_TOKEN, pushToken);
        }
    }

    public static String getXiaomiPushToken(Context context) {
        String xiaomiPushToken = "";
        String findtoken = XMLPrefUtil.getString(context, SETTINGS_XIAOMI_PUSH_TOKEN, "");
        if (findtoken == null) {
            xiaomiPushToken = "";
        } else {
            xiaomiPushToken = findtoken;
        }
        return xiaomiPushToken;
    }


    private static final String SETTINGS_OPPO_PUSH_TOKEN = "key_oppo_push_token";

    public static void putOppoPushToken(Context context, String pushToken) {
        if (pushToken != null) {
            XMLPrefUtil.putString(context, SETTINGS_OPPO_PUSH_TOKEN, pushToken);
        }
    }

    public static String getOppoPushToken(Context context) {
        String oppoPushToken = "";
        String findtoken = XMLPrefUtil.getString(context, SETTINGS_OPPO_PUSH_TOKEN, "");
        if (findtoken == null) {
            oppoPushToken = "";
        } else {
            oppoPushToken = findtoken;
        }
        return oppoPushToken;
    }

    private static final String SETTINGS_VIVO_PUSH_TOKEN = "key_vivo_push_token";

    public static String getVivoPushToken(Context context) {
        String vivoPushToken = "";
        String findtoken = XMLPrefUtil.getString(context, SETTINGS_VIVO_PUSH_TOKEN, "");
        if (findtoken == null) {
            vivoPushToken = "";
        } else {
            vivoPushToken = findtoken;
        }
        return vivoPushToken;
    }

    public static void putVivoPushToken(Context context, String pushToken) {
        if (pushToken != null) {
            XMLPrefUtil.putString(context, SETTINGS_VIVO_PUSH_TOKEN, pushToken);
        }
    }

    private static final String SETTINGS_MEIZU_PUSH_TOKEN = "key_meizu_push_token";

    public static String getMeizuPushToken(Context context) {
        String meizuToken = "";
        String findtoken = XMLPrefUtil.getString(context, SETTINGS_MEIZU_PUSH_TOKEN, "");
        if (findtoken == null) {
            meizuToken = "";
        } else {
            meizuToken = findtoken;
        }
        return meizuToken;
    }

    public static void putMeizuPushToken(Context context, String pushToken) {
        if (pushToken != null) {
            XMLPrefUtil.putString(context, SETTINGS_MEIZU_PUSH_TOKEN, pushToken);
        }
    }
    //----------USER LOCATION--
    public static final String SETTING_KEY_USER_LOCATION_INFO = "key_userlocation_json";

    public static String getUserLocationInfo(Context context) {
        return XMLPrefUtil.getString(context, SETTING_KEY_USER_LOCATION_INFO, "");
    }

    public static void insertUserLocationInfo(Context context, String locationJson) {
        // Null or empty JSON is ignored and the previous location stays stored. The string is not
        // parsed or checked here.
        if (TextUtils.isEmpty(locationJson)) {
            return;
        }
        XMLPrefUtil.putString(context, SETTING_KEY_USER_LOCATION_INFO, locationJson);
    }


    //----------UserDatasManager -------------
    public static boolean isFirstUseApp(Context context) {

        // Forwarded to UserDatasManager; this class keeps no state for usage counts.
        return UserDatasManager.isFirstUseApp(context);
    }
    public static boolean isFirstUseApp(Context context, boolean notUpdate) {
        return UserDatasManager.isFirstUseApp(context, notUpdate);
    }
    public static void addUseTime(Context context) {
        UserDatasManager.addUseTime(context);
    }
    public static int getUseTime(Context context) {
        return UserDatasManager.getUseTime(context);

    }
    public static void addGoinMainActivityTimes(Context context) {
        UserDatasManager.addGoinMainActivityTimes(context);
    }
    public static int getGoinMainActivityTimes(Context context) {
        return UserDatasManager.getGoinMainActivityTimes(context);
    }

    //----------UserSettingsManager -------------
    public static void insertConfigInfo(Context context, String configInfo) {
        // Forwarded to UserSettingsManager, which handles the config value.
        UserSettingsManager.insertConfigInfo(context,  configInfo);
    }
    public static String getConfigInfo(Context context){
        return UserSettingsManager.getConfigInfo(context);
    }
    public static void syncConfigInfoAgain() {
        UserSettingsManager.syncConfigInfoAgain();
    }
    //----------Letter -------------
    public static final String SETTING_KEY_LETTER_ID_NEWEST_NOTICE = "key_category_letter_id_newest";
    public static final String SETTING_KEY_LETTER_ID_NEWEST_TITLE = "key_category_letter_title_newest";
    /**
     * Holds the letters id written by insertNewestLetters; clearLettersId resets it.
     */
    private static final String SETTING_KEY_LETTER_ID = "key_category_letter_Id";

    public static void insertNewestLetters(Context context, String lettersId) {

        // Null or empty ids are skipped, whereas the notice and title setters below reject only
        // null and will store an empty string.
        if (TextUtils.isEmpty(lettersId)) {
            return;
        }

        XMLPrefUtil.putString(context, SETTING_KEY_LETTER_ID, lettersId);

        ZLog.i(TAG, "insert letters id to xml");
    }

    public static String getNewestLetters(Context context) {
        String id = XMLPrefUtil.getString(context, SETTING_KEY_LETTER_ID, "");
        ZLog.i(TAG, "read letters id from xml");
        return id;
    }

    public static void insertNewestLettersNotice(Context context, String lettersId) {

        if (lettersId == null) {
            return;
        }

        XMLPrefUtil.putString(context, SETTING_KEY_LETTER_ID_NEWEST_NOTICE, lettersId);

        ZLog.i(TAG, "insert letters id to xml");
    }
    public static void insertNewestLettersTitleNotice(Context context, String title) {

        if (title == null) {
            return;
        }

        XMLPrefUtil.putString(context, SETTING_KEY_LETTER_ID_NEWEST_TITLE, title);

        ZLog.i(TAG, "insert letters id to xml");
    }

    public static String getNewestLettersNotice(Context context) {
        String id = XMLPrefUtil.getString(context, SETTING_KEY_LETTER_ID_NEWEST_NOTICE, "");
        ZLog.i(TAG, "read letters id from xml");
        return id;
    }

    public static void clearLettersId() {
        // Resets the letters id and the newest-notice id to empty strings. The newest-title key is
        // left untouched.
        XMLPrefUtil.putString(MyApplication.getInstance(), SETTING_KEY_LETTER_ID, "");
        XMLPrefUtil.putString(MyApplication.getInstance(), SETTING_KEY_LETTER_ID_NEWEST_NOTICE, "");
    }




    //----------USERINFO------------
    public static final String SETTING_KEY_USERINFO = "key_userinfo_json";

    public static void insertUserInfo(Context context, String userInfo) {
        // Null or empty input is ignored. Only the stored JSON is written and mUserInfo is left as
        // it is, so a profile that getUserinfo has already cached keeps its old values until
        // insertUserInfoAndRefresh or clearUser runs.
        if (TextUtils.isEmpty(userInfo)) {
            return;
        }
        XMLPrefUtil.putString(context, SETTING_KEY_USERINFO, userInfo);
    }

    /*
    更新用户信息，保存json,且更新mUserInfo 的值为json
     */
    public static void insertUserInfoAndRefresh(Context context, String userInfoJson) {
        try {
            final JSONObject jsonObject = new JSONObject(userInfoJson);
            // Parses first so the cache matches the new JSON. If parsing fails, the error is only
            // printed and mUserInfo keeps its previous value, while the raw string is still passed
            // on. For example, an empty string fails to parse and is then skipped by
            // insertUserInfo, so neither the cache nor the store changes.
            mUserInfo = UserInfo.fromJson(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        insertUserInfo(context, userInfoJson);
    }

    //-----------USERID-----------
    public static String getUserToken() {
        // Returns an empty string when no token is stored, which isUserLogin reads as logged out.
        return XMLPrefUtil.getString(MyApplication.getInstance(), SETTING_KEY_APP_TOKEN, "");
    }

    public static void insertUserToken(Context context, String userToken) {
        // There is no empty check, so storing an empty token makes isUserLogin return false.
        XMLPrefUtil.putString(context, SETTING_KEY_APP_TOKEN, userToken);
    }

    public static void insertUserID(Context context, String userID) {
        XMLPrefUtil.putString(context, SETTING_KEY_USER_ID, userID);
    }

    public static String getUserId() {
        return XMLPrefUtil.getString(MyApplication.getInstance(), SETTING_KEY_USER_ID, "");
    }

    public static void insertUserTokenAndId(String userToken, String userID) {
        // Puts the token and the user id into one putStringKeyValues call, so both keys are saved
        // together instead of through two separate puts.
        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        pairs.add(new Pair<String, String>(SETTING_KEY_APP_TOKEN, userToken));
        pairs.add(new Pair<String, String>(SETTING_KEY_USER_ID, userID));
        XMLPrefUtil.putStringKeyValues(MyApplication.getInstance(), pairs);
    }

    public static String getUserSig() {
        return XMLPrefUtil.getString(MyApplication.getInstance(), USERSIG, "");
    }


//--------user info start --------------------------------
    public static class UserInfo {
        /**
         * portrait starts empty on a bare instance while the other strings start null; fromJson
         * sets each string field to an empty string when its key is missing.
         */
        public String portrait = "" ;
        public int userStatus ;
        public String phone ;
        public String nickName ;
        public String psNum ;
        public String personalProfile ;
        public long vipExpiredTime ;
        public long likedNumber ;
        public long attentionNumber ;
        public long fansNumber ;
        public long publishedArticleNumber ;
        public long purchasedArticleNumber ;
        public long collectedArticleNumber ;
        /**
         * The commission fields are doubles; JSONObject rejects NaN or infinite numbers, so such a
         * value makes toJson hit its JSONException path.
         */
        public double totalCommissions ;
        public double dayCommissions ;
        public double remainCommissions ;
        public double monthCommissions ;
        public boolean isPaidAttention ;//是否针对博主文章付费关注过
        public boolean hasBlocked ;//是否对博文屏蔽
        public long commentNumber ;//评论数
       /**
        * Stays null when the JSON has no array or an empty one. Code that adds to it must create
        * the list first, as addOneBlockedUser does.
        */
       public List<String> blockedUserIds  ;//屏蔽的用户ID列表



        /**
         * Uses opt* reads throughout, so missing keys or values of the wrong type fall back to the
         * given defaults instead of throwing.
         */
        public static UserInfo fromJson(JSONObject jsonObj) {

            UserInfo userInfo = new UserInfo();

            userInfo.portrait = jsonObj.optString("portrait", "");
            userInfo.userStatus = jsonObj.optInt("userStatus", 0);
            userInfo.phone = jsonObj.optString("phone", "");
            userInfo.nickName = jsonObj.optString("nickName", "");
            userInfo.psNum = jsonObj.optString("psNum", "");
            userInfo.personalProfile = "";
            // optString turns an explicit JSON null into the text null, so this isNull check keeps
            // the empty default in that case; a missing key also counts as null here.
            if (!jsonObj.isNull("personalProfile")) {
                userInfo.personalProfile = jsonObj.optString("personalProfile", "");
            }
            userInfo.vipExpiredTime = jsonObj.optLong("vipExpiredTime", 0);
            userInfo.likedNumber = jsonObj.optLong("likedNumber", 0);
            userInfo.attentionNumber = jsonObj.optLong("attentionNumber", 0);
            userInfo.fansNumber = jsonObj.optLong("fansNumber", 0);
            userInfo.publishedArticleNumber = jsonObj.optLong("publishedArticleNumber", 0);
            userInfo.purchasedArticleNumber = jsonObj.optLong("purchasedArticleNumber", 0);
            userInfo.collectedArticleNumber = jsonObj.optLong("collectedArticleNumber", 0);
            userInfo.totalCommissions = jsonObj.optDouble("totalCommissions", 0);
            userInfo.dayCommissions = jsonObj.optDouble("dayCommissions", 0);
            userInfo.remainCommissions = jsonObj.optDouble("remainCommissions", 0);
            userInfo.monthCommissions = jsonObj.optDouble("monthCommissions", 0);
            userInfo.isPaidAttention = jsonObj.optBoolean("isPaidAttention", false);
            userInfo.hasBlocked = jsonObj.optBoolean("hasBlocked", false);
            userInfo.commentNumber = jsonObj.optLong("commentNumber", 0);
            JSONArray blockedUserIdsJson = jsonObj.optJSONArray("blockedUserIds");
            // Only a non-empty array creates the list. An absent or empty array leaves
            // blockedUserIds null.
            if (blockedUserIdsJson != null && blockedUserIdsJson.length() > 0) {
                userInfo.blockedUserIds = new ArrayList<String>();
                for (int i = 0; i < blockedUserIdsJson.length(); i++) {
                    String blockedUserId = blockedUserIdsJson.optString(i, "");
                    userInfo.blockedUserIds.add(blockedUserId);
                }
            }

            return userInfo;
        }

        /**
         * Writes each field under the same key that fromJson reads, so a round trip keeps the
         * values. The one exception is an empty blockedUserIds list, which is written as [] and
         * read back as null.
         */
        public static String toJson(UserInfo userInfo) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("portrait", userInfo.portrait);
                jsonObject.put("userStatus", userInfo.userStatus);
                jsonObject.put("phone", userInfo.phone);
                jsonObject.put("nickName", userInfo.nickName);
                jsonObject.put("psNum", userInfo.psNum);
                jsonObject.put("personalProfile", userInfo.personalProfile);
                jsonObject.put("vipExpiredTime", userInfo.vipExpiredTime);
                jsonObject.put("likedNumber", userInfo.likedNumber);
                jsonObject.put("attentionNumber", userInfo.attentionNumber);
                jsonObject.put("fansNumber", userInfo.fansNumber);
                jsonObject.put("publishedArticleNumber", userInfo.publishedArticleNumber);
                jsonObject.put("purchasedArticleNumber", userInfo.purchasedArticleNumber);
                jsonObject.put("collectedArticleNumber", userInfo.collectedArticleNumber);
                jsonObject.put("totalCommissions", userInfo.totalCommissions);
                jsonObject.put("dayCommissions", userInfo.dayCommissions);
                jsonObject.put("remainCommissions", userInfo.remainCommissions);
                jsonObject.put("monthCommissions", userInfo.monthCommissions);
                jsonObject.put("isPaidAttention", userInfo.isPaidAttention);
                jsonObject.put("hasBlocked", userInfo.hasBlocked);
                jsonObject.put("commentNumber", userInfo.commentNumber);
                JSONArray blockedUserIdsJson = new JSONArray() ;
                // A null or empty list still produces an empty array, so the blockedUserIds key is
                // always present in the output.
                if (userInfo.blockedUserIds != null && userInfo.blockedUserIds.size() > 0) {
                    for (int i = 0 ; i < userInfo.blockedUserIds.size() ; i++) {
                        blockedUserIdsJson.put(userInfo.blockedUserIds.get(i));
                    }
                }
                jsonObject.put("blockedUserIds" ,blockedUserIdsJson);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only when a put throws. insertUserInfo ignores null, so in that case the
            // save helpers store nothing, although the cached object already holds the new value.
            return null;
        }
    }

//  是否会员
public static Boolean getUserIsVip() {
    // Returns true only when a profile exists and userStatus equals 1; without a stored profile
    // the result is false.
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.userStatus == 1;
    } else {
        return false;
    }
}
// 保存会员
public static void saveVip (Context context,int status) {
    // Uses the profile without a null check, so a profile must already be stored or cached. The
    // cached object changes in place and the JSON is written only when the status differs; for
    // example, saving 1 over 1 writes nothing.
    UserInfo userInfo = getUserinfo();
    if (userInfo.userStatus != status) {
        userInfo.userStatus = status ;
        insertUserInfo(context, UserInfo.toJson(userInfo));
    }
}

//  平台号
public static String getPsNum () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.psNum ;
    } else {
        return "";
    }
}

//  vip时间
public static long getVipExpiredTime () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.vipExpiredTime ;
    } else {
        return 0;
    }
}
//  保存vip时间
public static void saveVipExpiredTime (Context context,long time) {
    // Follows the same change-only write as saveVip, here for the expiry time, and also needs an
    // existing profile.
    UserInfo userInfo = getUserinfo();
    if (userInfo.vipExpiredTime != time) {
        userInfo.vipExpiredTime = time ;
        insertUserInfo(context, UserInfo.toJson(userInfo));
    }
}
//  点赞数
public static long getLikedNumber () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.likedNumber ;
    } else {
        return 0;
    }
}
//  关注数
public static long getAttentionNumber () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.attentionNumber ;
    } else {
        return 0;
    }
}
// 保存关注
public static void saveAttentionNumber (Context context, long attentionNumber) {
    // Follows the same change-only write as saveVip, here for the attention count.
    UserInfo userInfo = getUserinfo();
    if (userInfo.attentionNumber != attentionNumber) {
        userInfo.attentionNumber = attentionNumber ;
        insertUserInfo(context , UserInfo.toJson(userInfo));
    }

}

//  粉丝数
public static long getFansNumber () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.fansNumber ;
    } else {
        return 0;
    }
}

// 总佣金
public static double getTotalCommissions () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.totalCommissions ;
    } else {
        return 0;
    }
}

//  日佣金
public static double getDayCommissions () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.dayCommissions ;
    } else {
        return 0;
    }
}
//  会员是否过期
public static Boolean getVipIsExpired () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        // Returns true only for status 2. A status of 1 counts as VIP and not expired, and any
        // other value counts as neither.
        if (userInfo.userStatus == 2) {
            return true ;
        }else {
            return false ;
        }
    } else {
        return false;
    }
}
//  头像
public static String getPortrait () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.portrait ;
    } else {
        return "";
    }
}
//  保存头像
public static void savePortrait (Context context ,String portrait) {
    // Unlike saveVip, this always writes, even when the portrait is unchanged, and it needs an
    // existing profile.
    UserInfo userInfo = getUserinfo();
    userInfo.portrait = portrait ;
    insertUserInfo(context  , UserInfo.toJson(userInfo));
}
//  昵称
public static String getNickName () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.nickName ;
    } else {
        return "";
    }
}
//  保存昵称
public static void saveNickName (Context context ,String nickName) {
    // Always writes, like savePortrait; the other field savers below follow the same pattern.
    UserInfo userInfo = getUserinfo();
    userInfo.nickName = nickName ;
    insertUserInfo(context  , UserInfo.toJson(userInfo));
}
//  个人简介
public static String getPersonalProfile () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.personalProfile ;
    } else {
        return "";
    }
}
//  保存个人简介
public static void savePersonalProfile (Context context ,String personalProfile) {
    UserInfo userInfo = getUserinfo();
    userInfo.personalProfile = personalProfile ;
    insertUserInfo(context  , UserInfo.toJson(userInfo));
}
//  保存发文数
public static void savePublishedArticleNumber (Context context ,long publishedArticleNumber) {
    // Replaces the count outright rather than adding to it.
    UserInfo userInfo = getUserinfo();
    userInfo.publishedArticleNumber = publishedArticleNumber ;
    insertUserInfo(context  , UserInfo.toJson(userInfo));
}

//  发文数
public static long getPublishedArticleNumber () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.publishedArticleNumber ;
    } else {
        return 0;
    }
}


//  保存购文数
public static void savePurchasedArticleNumber (Context context ,long purchasedArticleNumber) {
    UserInfo userInfo = getUserinfo();
    userInfo.purchasedArticleNumber = purchasedArticleNumber ;
    insertUserInfo(context  , UserInfo.toJson(userInfo));
}

//  购文数
public static long getPurchasedArticleNumber () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.purchasedArticleNumber ;
    } else {
        return 0;
    }
}
//  保存收藏数
public static void saveCollectedArticleNumber (Context context ,long collectedArticleNumber) {
    UserInfo userInfo = getUserinfo();
    userInfo.collectedArticleNumber = collectedArticleNumber ;
    insertUserInfo(context  , UserInfo.toJson(userInfo));
}

//   收藏数
public static long getCollectedArticleNumber () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.collectedArticleNumber ;
    } else {
        return 0;
    }
}
//  电话
public static String getPhone () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.phone ;
    } else {
        return "";
    }
}

//是否登录
    public static boolean isUserLogin() {
        // Login state depends only on a non-empty token. The stored user id and profile are not
        // checked.
        return !TextUtils.isEmpty(getUserToken())? true: false;
    }


//   保存删除屏蔽的用户
public static void addOneBlockedUser (Context context,String blockedUserId) {
    try {
        // With no stored profile, getUserinfo returns null and the field access throws; the catch
        // prints the exception and nothing is stored. Ids are added without a duplicate check, so
        // the same id can appear more than once.
        UserInfo userInfo = getUserinfo();
        if (userInfo.blockedUserIds == null) {
            userInfo.blockedUserIds = new ArrayList<String>() ;
        }
        userInfo.blockedUserIds.add(blockedUserId) ;
        // toJson runs twice, once for the log and once for the write.
        ZLog.i(TAG,"addOneBlockedUser :" + UserInfo.toJson(userInfo)) ;
        insertUserInfo(context,UserInfo.toJson(userInfo));
    } catch (Exception e) {
       e.printStackTrace();
    }
}
public static void deleteOneBlockedUser (Context context,String blockedUserId) {
    try {
        UserInfo userInfo = getUserinfo();
        if (userInfo.blockedUserIds == null) {
            userInfo.blockedUserIds = new ArrayList<String>() ;
        }
        // Removes through the iterator so entries can be dropped during the loop. Every copy of
        // the id goes: for example, [a, b, a] minus a leaves [b].
        Iterator<String> it = userInfo.blockedUserIds.iterator();
        while(it.hasNext()){
            String sid = it.next();
            if(sid.equals(blockedUserId)){
                it.remove();
            }
        }
        ZLog.i(TAG,"deleteOneBlockedUser :" + UserInfo.toJson(userInfo)) ;
        // A list emptied here, or one just created for a null field, is written as [] and read
        // back as null by fromJson.
        insertUserInfo(context, UserInfo.toJson(userInfo));
    } catch (Exception e) {
        e.printStackTrace();
        }
}

// 评论数
public static long getCommentNumber () {
    UserInfo userInfo = getUserinfo();
    if (userInfo != null) {
        return userInfo.commentNumber ;
    } else {
        return 0;
    }
}


    /**
     * Returns the cache when it is set; otherwise it parses the stored JSON and caches the result.
     * When nothing is stored or parsing fails, it returns null and leaves mUserInfo null, so the
     * next call reads storage again.
     */
    public static UserInfo getUserinfo() {
        if (mUserInfo != null) {
            return mUserInfo;
        }
        // Reads through the application instance, so this works without a Context.
        String userInfoJson = XMLPrefUtil.getString(MyApplication.getInstance(), SETTING_KEY_USERINFO, "");

        if (TextUtils.isEmpty(userInfoJson)) {
            ZLog.e(TAG, " getUserInfo is null ,json is null");
            return null;
        }
        try {
            final JSONObject jsonObject = new JSONObject(userInfoJson);
            mUserInfo = UserInfo.fromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return  mUserInfo;
    }

    public static void clearUser() {
        // Clears both the cache and the stored JSON. Clearing only the store would let getUserinfo
        // keep returning the old cached profile. The token and user id keys are kept, so
        // isUserLogin can still report true.
        mUserInfo = null ;
        XMLPrefUtil.putString(MyApplication.getInstance(), SETTING_KEY_USERINFO, "");
    }
//--------user info end --------------------------------



}
