/*
 * Builds JSON request envelopes for the app's server actions and passes each one, serialized, to
 * NetworkUtil.requestApi with an action name, version 1 and the caller's callback. Each request
 * method except sendImagesToServer follows the same path. It fills a body object, adds the shared
 * baseInfo block through appendBaseParams, and may add locationInfo, deviceInfo or pushInfo. It
 * then hands a masked copy to ZLog.i through toLogString and sends the unmasked text. The values
 * come from UserManager, GlobalUtil and related helpers via MyApplication.getInstance(), so the
 * application object must exist first. An exception while building is printed, and the method
 * returns null without handing on the callback.
 */
package com.velbevan.httpmanagerv2;

import android.text.TextUtils;
import android.text.format.Formatter;

import com.velbevan.httpmanagerv2.NetworkUtil.AsyncHttpRequest;
import com.velbevan.httpmanagerv2.NetworkUtil.HttpCallback;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.util.DeviceInfoUtil;
import com.velbevan.pinshe.util.GlobalUtil;
import com.velbevan.pinshe.util.SDCardUtils;
import com.velbevan.pinshe.util.ZLog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields besides TAG. Each call rebuilds its envelope by calling
 * the getters again, so nothing from an earlier request is reused here.
 */
public class NetService {

    /**
     * First argument of every ZLog.i call in this class, the upload path included, so filtering on
     * it shows both the action names and the masked request bodies.
     */
    public static final String TAG = "NetService";

    //公共的参数

    /**
     *
     * @return baseInfo公共参数
     * @throws Exception
     */
    public static JSONObject newBaseInfoJson() throws Exception {
        // Assembles the block each JSON request carries under the top-level key baseInfo. The user
        // id and token are read from UserManager on every call. The client version name and code
        // are constants fixed on these lines, so they do not follow the build unless edited here.
        // deviceId is the same UserManager.getUUID value that appendDeviceInfo sends as zfid.
        // Exceptions from the getters or from put propagate, which is why appendBaseParams
        // declares them and each request method catches them.
        JSONObject baseInfoJson = new JSONObject();
        baseInfoJson.put("userId", UserManager.getUserId());
        baseInfoJson.put("token", UserManager.getUserToken());
        baseInfoJson.put("clientVersion", "1.10.0");
        baseInfoJson.put("clientVersionCode", 12);
        baseInfoJson.put("platform", 1);//1:安卓
        baseInfoJson.put("deviceId", UserManager.getUUID(MyApplication.getInstance()));
        baseInfoJson.put("channel", GlobalUtil.getChannel(MyApplication.getInstance()));
        baseInfoJson.put("linkChannel", UserManager.getLinkChannel(MyApplication.getInstance()));
        return baseInfoJson;
    }

    /**
     * 获取JSON格式的位置信息
     */
    public static JSONObject newLocationInfoJson() {
        // Rebuilds a fixed five-key object from the location string stored by UserManager and
        // ignores any other keys in it. Missing keys fall back to 0 or "". For example, a stored
        // {"latitude":31.2,"province":"X"} gives latitude 31.2, longitude 0, province X, and empty
        // cityCode and adCode. An empty or null stored string returns an empty object rather than
        // null, so callers can always put the result.
        JSONObject locationInfoJsonObject = new JSONObject();

        String locationInfoJsonString = UserManager.getUserLocationInfo(MyApplication.getInstance());
        if (!TextUtils.isEmpty(locationInfoJsonString)) {
            try {
                JSONObject userLocationInfoObject = new JSONObject(locationInfoJsonString);
                locationInfoJsonObject.put("latitude", userLocationInfoObject.optDouble("latitude", 0));
                locationInfoJsonObject.put("longitude", userLocationInfoObject.optDouble("longitude", 0));
                locationInfoJsonObject.put("province", userLocationInfoObject.optString("province", ""));
                locationInfoJsonObject.put("cityCode", userLocationInfoObject.optString("cityCode", ""));
                locationInfoJsonObject.put("adCode", userLocationInfoObject.optString("adCode", ""));
            } catch (JSONException e) {
                // A string that does not parse leaves the object empty, because the constructor
                // throws before any put. A failure after some puts keeps the keys already added.
                // The exception is only printed, never rethrown.
                e.printStackTrace();
            }
        }
        return locationInfoJsonObject;
    }

    // 日志中隐藏token和验证码
    private static String toLogString(JSONObject jsonObject) {
        try {
            // Serializing and reparsing gives a separate deep copy, so the "***" replacements
            // never reach the object the caller later serializes for sending. Masking the original
            // in place would send "***" as the real token.
            JSONObject copy = new JSONObject(jsonObject.toString());
            JSONObject baseInfo = copy.optJSONObject("baseInfo");
            // Only baseInfo.token and body.verificationCode are masked, and only when present. For
            // example, {"baseInfo":{"token":"t"},"body":{"verificationCode":"c"}} is logged as
            // {"baseInfo":{"token":"***"},"body":{"verificationCode":"***"}}. Every other field,
            // including the phone number and the device identifiers, is logged unchanged.
            if (baseInfo != null && baseInfo.has("token")) {
                baseInfo.put("token", "***");
            }
            JSONObject body = copy.optJSONObject("body");
            if (body != null && body.has("verificationCode")) {
                body.put("verificationCode", "***");
            }
            return copy.toString();
        } catch (JSONException e) {
            // On a parse or put failure the result is an empty string, so the log line shows only
            // its prefix. The request is unaffected, because the caller sends its own object, not
            // this copy.
            return "";
        }
    }

    /**
     * Puts baseInfo at the top level, beside body rather than inside it. Unlike
     * appendLocationInfo, it lets exceptions escape, so a failure here aborts the whole request
     * and the calling method returns null.
     */
    private static void appendBaseParams(JSONObject bodyJson) throws Exception {
        bodyJson.put("baseInfo", NetService.newBaseInfoJson());
    }

    /**
     * Puts locationInfo at the top level and swallows any exception, so a missing or broken stored
     * location never stops the request; at worst the key holds an empty object. Only
     * getRemenbangDatas, getUserInfo and getOtherUserInfo call it.
     */
    private static void appendLocationInfo(JSONObject bodyJson) {
        try {
            bodyJson.put("locationInfo", NetService.newLocationInfoJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void appendDeviceInfo(JSONObject bodyJson) throws Exception {
        // Builds the deviceInfo block from GlobalUtil, UserManager, SDCardUtils and DeviceInfoUtil
        // and puts it at the top level. sendLoginRequest is its only caller. Any exception from
        // these getters propagates, so a failing device lookup makes the login request return
        // null. A getter that returns null drops its key, because org.json removes a key put with
        // null.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceType", GlobalUtil.getPhoneModel());//对应设备信息中的手机型号
        jsonObject.put("systemVersion", GlobalUtil.getSystemVersion()); //对应设备信息中的系统
        jsonObject.put("network", GlobalUtil.getNetMode(MyApplication.getInstance()));//4g 3g 2g wifi
        // proxyType here and vpnConnected below are always sent as empty strings; no value is
        // looked up for either.
        jsonObject.put("proxyType", "");//代理类型
        jsonObject.put("deviceWidth", UserManager.getDeviceWidth(MyApplication.getInstance()));
        jsonObject.put("deviceHeight", UserManager.getDeviceHeight(MyApplication.getInstance()));
        jsonObject.put("vpnConnected", "");
        // channel is sent here as well as in baseInfo; both come from the same
        // GlobalUtil.getChannel call.
        jsonObject.put("channel", GlobalUtil.getChannel(MyApplication.getInstance()));
        /**
         * 传imei
         */
        jsonObject.put("imei", GlobalUtil.getIMEI(MyApplication.getInstance()));
        /**
         * 传mac
         */
        jsonObject.put("mac", GlobalUtil.macAddress());
        /**
         * 传ip
         */
        jsonObject.put("ip", GlobalUtil.getIPAddress(MyApplication.getInstance()));
        /**
         * 传androidid
         */
        jsonObject.put("androidid", GlobalUtil.getAndroidId(MyApplication.getInstance()));
        /**
         * 默认imei
         */
        jsonObject.put("default_imei", GlobalUtil.getDefaultIMEI(MyApplication.getInstance()));
        // oaid and zfid both come from UserManager; zfid repeats the deviceId value that baseInfo
        // already carries.
        jsonObject.put("oaid", UserManager.getOAID(MyApplication.getInstance()));

        jsonObject.put("zfid", UserManager.getUUID(MyApplication.getInstance()));
        // ramSize carries the raw number from SDCardUtils.getRAMSize. ramText passes that same
        // number through Formatter.formatFileSize, which treats it as a byte count and returns a
        // unit-labelled display string. The getter is called twice, once for each key.
        jsonObject.put("ramSize", SDCardUtils.getRAMSize(MyApplication.getInstance()));
        jsonObject.put("ramText", Formatter.formatFileSize(MyApplication.getInstance(), SDCardUtils.getRAMSize(MyApplication.getInstance())));
        jsonObject.put("language", DeviceInfoUtil.getDeviceDefaultLanguage());
        jsonObject.put("screenDensity", UserManager.getScreenDensity(MyApplication.getInstance()));
        jsonObject.put("textSize", GlobalUtil.getSystemTextSize(MyApplication.getInstance()));
        bodyJson.put("deviceInfo", jsonObject);
    }

    private static void appendPushInfoParams(JSONObject bodyJson) throws Exception {
        // Collects the six push token values stored by UserManager into pushInfo at the top level;
        // sendLoginRequest and getUserInfo call it. A getter that returns null drops its key,
        // because org.json removes a key put with null, so pushInfo can hold fewer than six keys.
        JSONObject pushJson = new JSONObject();
        if (bodyJson != null) {
            pushJson.put("deviceToken", UserManager.getUmengPushDeviceToken(MyApplication.getInstance()));
            pushJson.put("huaweiTokenId", UserManager.getHuaweiPushToken(MyApplication.getInstance()));
            pushJson.put("oppoTokenId", UserManager.getOppoPushToken(MyApplication.getInstance()));
            pushJson.put("vivoTokenId", UserManager.getVivoPushToken(MyApplication.getInstance()));
            pushJson.put("xiaomiTokenId", UserManager.getXiaomiPushToken(MyApplication.getInstance()));
            pushJson.put("meizuTokenId", UserManager.getMeizuPushToken(MyApplication.getInstance()));
        }
        bodyJson.put("pushInfo", pushJson);
    }


    /**
     * 获取配置信息
     */
    public static AsyncHttpRequest getConfigInfo(int configVersion, HttpCallback callback) {
        try {
            // Sends configVersion in the body under the action appConfig. body is put before
            // baseInfo here, and both end up as top-level siblings. No location, device or push
            // block is added.
            JSONObject jsonObject = new JSONObject();
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("configVersion", configVersion);
            jsonObject.put("body", bodyJson);
            appendBaseParams(jsonObject);
            // This prefix reads "http request header action:", unlike the other methods, but it
            // still contains "header action:" as a substring, so a filter on that text matches it
            // too.
            ZLog.i(TAG, "http request header action:" + "appConfig" + " version:" + 1 + " ");
            ZLog.i(TAG, "http request body-rawcontent:" + toLogString(jsonObject));
            // The text sent is serialized after logging, from the unmasked object. The handle
            // NetworkUtil returns is passed back to the caller unchanged.
            return NetworkUtil.requestApi("appConfig", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. The callback was never passed to NetworkUtil, so it
        // will not fire for this call, and callers must check for a null return.
        return null;
    }

    /**
     * 获取验证码
     */
    public static AsyncHttpRequest getPhoneCode(String phoneNO, HttpCallback callback) {
        try {
            // Requests a verification code for phoneNO with the action sendVerificationCode. The
            // body also repeats channel and adds inviteUserId and the push device token from
            // UserManager. A null phoneNO or a null getter result drops that key, because org.json
            // removes keys put with null.
            JSONObject object = new JSONObject();
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("phone", phoneNO);
            bodyJson.put("channel", GlobalUtil.getChannel(MyApplication.getInstance()));
            bodyJson.put("inviteUserId", UserManager.getInviteUserId(MyApplication.getInstance()));
            bodyJson.put("deviceToken", UserManager.getUmengPushDeviceToken(MyApplication.getInstance()));
            object.put("body", bodyJson);
            appendBaseParams(object);
            ZLog.i(TAG, "http request header action:" + "sendVerificationCode" + " version:" + 1 + " ");
            ZLog.i(TAG, "http request body-rawcontent:" + toLogString(object));
            return NetworkUtil.requestApi("sendVerificationCode", 1, object.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 登录/注册
     */
    public static AsyncHttpRequest sendLoginRequest(String phone, String code, HttpCallback callback) {
        try {
            // Sends the phone and verification code to loginOrReg. It is the only method that
            // attaches deviceInfo, and it also adds baseInfo and pushInfo. toLogString masks the
            // code in the log line, but it is sent unmasked in the request body. A failure in any
            // of the three append calls, including the device lookup, makes the method return null
            // without sending.
            JSONObject jsonObject = new JSONObject();
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("phone", phone);
            bodyJson.put("verificationCode", code);
            bodyJson.put("channel", GlobalUtil.getChannel(MyApplication.getInstance()));
            bodyJson.put("inviteUserId", UserManager.getInviteUserId(MyApplication.getInstance()));
            bodyJson.put("deviceToken", UserManager.getUmengPushDeviceToken(MyApplication.getInstance()));
            jsonObject.put("body", bodyJson);
            appendBaseParams(jsonObject);
            appendDeviceInfo(jsonObject);
            appendPushInfoParams(jsonObject);
            ZLog.i(TAG, "header action:" + "loginOrReg" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("loginOrReg", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * app鉴定
     */
    public static AsyncHttpRequest requestCreatePayOrder(String payChannel, String categoryId, String apptype, String aporderid, String couponId, HttpCallback callback) {
        try {
            // Creates a payment order with the action createOrder. The body carries the pay
            // channel code, the device IP from GlobalUtil, the category, the appraisal type, the
            // order number and the coupon. A null couponId drops the key rather than sending null.
            JSONObject jsonObject = new JSONObject();
            JSONObject object = new JSONObject();
            object.put("payChannelCode", payChannel);
            object.put("clientIp", GlobalUtil.getIPAddress(MyApplication.getInstance()));
            object.put("categoryId", categoryId);
            object.put("appraisalType", apptype);
            object.put("appraisalOrderNum", aporderid);
            object.put("couponId", couponId);
            // baseInfo is put before body here. Keys are looked up by name, so the order changes
            // at most where they appear in the serialized text.
            appendBaseParams(jsonObject);
            jsonObject.put("body", object);
            ZLog.i(TAG, "header action:" + "createOrder" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("createOrder", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 鉴定师鉴定
     */
    public static AsyncHttpRequest requestCreatePayOrderAppraiser(String payChannel, String userId, String aporderid, String couponId, HttpCallback callback) {
        try {
            // Builds the same createOrder envelope as requestCreatePayOrder, but the userId
            // parameter is sent as appraiserId, and no categoryId or appraisalType is included.
            // The two requests differ only in which keys appear in body.
            JSONObject jsonObject = new JSONObject();
            JSONObject object = new JSONObject();
            object.put("payChannelCode", payChannel);
            object.put("clientIp", GlobalUtil.getIPAddress(MyApplication.getInstance()));
            object.put("appraisalOrderNum", aporderid);
            object.put("couponId", couponId);
            object.put("appraiserId", userId);
            appendBaseParams(jsonObject);
            jsonObject.put("body", object);
            ZLog.i(TAG, "header action:" + "createOrder" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("createOrder", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 商品热门
     */
    public static AsyncHttpRequest getRemenbangDatas(int startIndex, int pageSize, HttpCallback callback) {
        try {
            // Pages the hot list with the action findArticlesForHotListPortal. startIndex is an
            // int here and goes out as a JSON number, while most other paged methods take it as a
            // String and send a JSON string, for example 20 versus "20". locationInfo is attached
            // as well, and it cannot fail the request.
            JSONObject jsonObject = new JSONObject();
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("startIndex", startIndex);
            bodyJson.put("pageSize", pageSize);
            jsonObject.put("body", bodyJson);
            appendBaseParams(jsonObject);
            appendLocationInfo(jsonObject);
            ZLog.i(TAG, "header action:" + "findArticlesForHotListPortal" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findArticlesForHotListPortal", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 发布帖子
     */
    public static AsyncHttpRequest requestPublishRightsProtection(String aporderid, String[] contentImages, String bodyTittle, String bodyhtml, HttpCallback callback) {
        try {
            // Publishes a post tied to an appraisal order with the action publishRightsProtection.
            // bodyTittle is sent as title and bodyhtml as content, both unchanged.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("appraisalOrderNum", aporderid);
            // The images key is present only when the array is non-empty. Its elements are copied
            // without filtering, so an empty-string entry is sent as is, unlike
            // requestCreateAppraisalOrder, which skips empty entries.
            if (contentImages != null && contentImages.length > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String str : contentImages) {
                    jsonArray.put(str);
                }
                bodyJson.put("images", jsonArray);
            }
            bodyJson.put("title", bodyTittle);
            bodyJson.put("content", bodyhtml);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "publishRightsProtection" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("publishRightsProtection", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取维权吧
     */
    public static AsyncHttpRequest getRightsProtections(String startIndex, int pageSize, HttpCallback callback) {
        try {
            // Pages the post list with findRightsProtections. startIndex is forwarded as a string,
            // so a caller passing "0" sends "0", not 0.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("startIndex", startIndex);
            bodyJson.put("pageSize", pageSize);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findRightsProtections" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findRightsProtections", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 维权点赞或取消点赞
     */
    public static AsyncHttpRequest requestGiveOrCancelRPLike(String rightsProtectionId, boolean isPositive, HttpCallback callback) {
        try {
            // Both operations share the single action giveOrCancelRPLike. The isPositive boolean,
            // sent as a JSON boolean next to rightsProtectionId, is the only thing that separates
            // them.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("rightsProtectionId", rightsProtectionId);
            bodyJson.put("isPositive", isPositive);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "giveOrCancelRPLike" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("giveOrCancelRPLike", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取维权详情
     */
    public static AsyncHttpRequest requestRightsProtectionDetails(String rightsProtectionId, HttpCallback callback) {
        try {
            // Fetches one post by rightsProtectionId with the action rightsProtectionDetails. A
            // null id drops the key and leaves body empty.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("rightsProtectionId", rightsProtectionId);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "rightsProtectionDetails" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("rightsProtectionDetails", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取评论
     */
    public static AsyncHttpRequest getComments(String contentId, String startIndex, int pageSize, HttpCallback callback) {
        try {
            // Pages comments with findComments. The contentId parameter is sent under the key
            // rightsProtectionId, so comments are requested per post. startIndex travels as a
            // string and pageSize as a number.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("rightsProtectionId", contentId);
            bodyJson.put("startIndex", startIndex);
            bodyJson.put("pageSize", pageSize);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findComments" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findComments", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 发表评论
     */
    public static AsyncHttpRequest getSendComment(String contentId, String sendcontent, HttpCallback callback) {
        try {
            // Posts a new comment with the action comment. The text goes under comment, and
            // contentId goes under rightsProtectionId, the same key getComments uses.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("rightsProtectionId", contentId);
            bodyJson.put("comment", sendcontent);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "comment" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("comment", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除评论
     */
    public static AsyncHttpRequest requestRemoveComment(String commentId, HttpCallback callback) {
        try {
            // Deletes a comment with the action removeComment. body holds only commentId; the
            // acting user is identified by the userId and token in baseInfo.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("commentId", commentId);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "removeComment" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("removeComment", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 评论点赞
     */
    public static AsyncHttpRequest requestGiveOrCancelCommentLike(String commentId, boolean isPositive, HttpCallback callback) {
        // isPositive is a JSON boolean that selects giving or cancelling the like.
        try {
            // Has the same shape as requestGiveOrCancelRPLike, but it is keyed by commentId and
            // uses the action giveOrCancelCommentLike.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("commentId", commentId);
            bodyJson.put("isPositive", isPositive);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "giveOrCancelCommentLike" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("giveOrCancelCommentLike", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 快速查询
     */
    public static AsyncHttpRequest requestQueryAppraisalOrders(String order, HttpCallback callback) {
        try {
            // Looks up appraisal orders with queryAppraisalOrders. The order argument is sent
            // under query as given; it is not split, trimmed or checked here.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("query", order);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "queryAppraisalOrders" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("queryAppraisalOrders", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取鉴定报告
     */
    public static AsyncHttpRequest requestGetAppraisalReport(String aporderid, HttpCallback callback) {
        try {
            // Fetches the appraisal report for one order with appraisalReport. The
            // appraisalOrderNum key is the same one the order-detail, appeal, payment and
            // renewImages requests use.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("appraisalOrderNum", aporderid);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "appraisalReport" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("appraisalReport", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 申请申诉
     */
    public static AsyncHttpRequest requestSubmitAppeal(String aporderid, String apealcontext, HttpCallback callback) {
        try {
            // Files an appeal with the action appeal, sending the order number and the appeal
            // text. Results are read separately through getAppealResult, which is keyed by
            // appealId rather than by the order number.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("appraisalOrderNum", aporderid);
            bodyJson.put("appealContent", apealcontext);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "appeal" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("appeal", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 申请回购
     */
    public static AsyncHttpRequest requestPublishRepurchase(String categoryId, String brand, String type, String target, String note, String wear, List<String> labeles, String[] labelImages, HttpCallback callback) {
        try {
            // Submits a repurchase application with applyCounterPurchase. Scalar fields are sent
            // as given, and a null one drops its key.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("categoryId", categoryId);
            bodyJson.put("goodsBrand", brand);
            bodyJson.put("goodsType", type);
            bodyJson.put("expectingBidding", target);
            bodyJson.put("description", note);
            bodyJson.put("goodsQuality", wear);
            // labeles becomes the goodsPart array and labelImages the goodsImages array, each only
            // when non-empty. For example, labeles [a, b] with an empty labelImages sends
            // goodsPart [a, b] and no goodsImages key.
            if (labeles != null && labeles.size() > 0) {
                JSONArray tags = new JSONArray();
                for (String tag : labeles) {
                    tags.put(tag);
                }
                bodyJson.put("goodsPart", tags);
            }
            if (labelImages != null && labelImages.length > 0) {
                JSONArray tags = new JSONArray();
                for (String tag : labelImages) {
                    tags.put(tag);
                }
                bodyJson.put("goodsImages", tags);
            }
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "applyCounterPurchase" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("applyCounterPurchase", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 销售保养维护
     */
    public static AsyncHttpRequest requestPublishMaintain(String categoryId, String brand, String type, String note, List<String> labeles, String[] labelImages, HttpCallback callback) {
        try {
            // Has the same structure as requestPublishRepurchase, without expectingBidding or
            // goodsQuality, and uses the action applyMaintain. The label list is sent as
            // maintainContent instead of goodsPart.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("categoryId", categoryId);
            bodyJson.put("goodsBrand", brand);
            bodyJson.put("goodsType", type);
            bodyJson.put("description", note);
            if (labeles != null && labeles.size() > 0) {
                JSONArray tags = new JSONArray();
                for (String tag : labeles) {
                    tags.put(tag);
                }
                bodyJson.put("maintainContent", tags);
            }
            if (labelImages != null && labelImages.length > 0) {
                JSONArray tags = new JSONArray();
                for (String tag : labelImages) {
                    tags.put(tag);
                }
                bodyJson.put("goodsImages", tags);
            }
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "applyMaintain" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("applyMaintain", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 登录后获取用户信息
     */
    public static AsyncHttpRequest getUserInfo(HttpCallback callback) {
        try {
            // Fetches the signed-in user's profile with findUserBaseInfo. Besides baseInfo it
            // attaches pushInfo and locationInfo, so each profile fetch also carries the current
            // push tokens and the stored location. The body holds only inviteUserId.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            appendPushInfoParams(jsonObject);
            appendLocationInfo(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("inviteUserId", UserManager.getInviteUserId(MyApplication.getInstance()));
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findUserBaseInfo" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findUserBaseInfo", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取其他用户信息
     */
    public static AsyncHttpRequest getOtherUserInfo(String userId, HttpCallback callback) {
        try {
            // Uses the same findUserBaseInfo action as getUserInfo. The body's specifiedUserId is
            // what separates this request from the one for the signed-in user. Location is
            // attached, but push info is not.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            appendLocationInfo(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("specifiedUserId", userId);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findUserBaseInfo" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findUserBaseInfo", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取订单
     */
    public static AsyncHttpRequest getAppraisalOrders(String startIndex, int pageSize, String appraiserId, HttpCallback callback) {
        try {
            // Pages appraisal orders with findAppraisalOrders. orderType is always the fixed
            // string ALL.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("pageSize", pageSize);
            bodyJson.put("startIndex", startIndex);
            // appraiserId is added only when non-empty. Passing null or "" therefore sends no
            // appraiserId at all, leaving body with pageSize, startIndex and orderType.
            if (!TextUtils.isEmpty(appraiserId)) {
                bodyJson.put("appraiserId", appraiserId);
            }
            bodyJson.put("orderType", "ALL");
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findAppraisalOrders" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findAppraisalOrders", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取订单详情
     */
    public static AsyncHttpRequest getAppraisalOrderDetails(String aporderid, HttpCallback callback) {
        try {
            // Fetches one order's details by appraisalOrderNum with the action
            // appraisalOrderDetails.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("appraisalOrderNum", aporderid);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "appraisalOrderDetails" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("appraisalOrderDetails", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取信件列表
     */
    public static AsyncHttpRequest getLetters(HttpCallback callback) {
        try {
            // Requests the letter list with findLetters. body is sent as an empty object rather
            // than left out, so the envelope keeps the same two top-level keys as the other
            // requests.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findLetters" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findLetters", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取最新公告
     */
    public static AsyncHttpRequest getNewestLetter(HttpCallback callback) {
        try {
            // Builds the same empty-body envelope as getLetters, with the action findNewestLetter.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findNewestLetter" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findNewestLetter", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取用户券
     */
    public static AsyncHttpRequest getCoupons(String startIndex, final int pageSize, final HttpCallback callback) {
        try {
            // Pages the user's coupons with findCoupons. startIndex is sent as a string and
            // pageSize as a number.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("pageSize", pageSize);
            bodyJson.put("startIndex", startIndex);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findCoupons" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findCoupons", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 验证是否可以使用优惠券
     */
    public static AsyncHttpRequest getUsableCoupon(final HttpCallback callback) {
        try {
            // Checks coupon usability with usableCoupon. The body is the empty object tmp, so the
            // request carries only baseInfo to identify the user.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject tmp = new JSONObject();
            jsonObject.put("body", tmp);
            ZLog.i(TAG, "header action:" + "usableCoupon" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("usableCoupon", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取用户回购订单
     */
    public static AsyncHttpRequest getRepurchaseOrders(String startIndex, final int pageSize, final HttpCallback callback) {
        try {
            // Pages the user's repurchase applications with findCounterPurchases, using the same
            // string startIndex and numeric pageSize as getCoupons.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("pageSize", pageSize);
            bodyJson.put("startIndex", startIndex);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findCounterPurchases" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findCounterPurchases", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取用户销售维保订单
     */
    public static AsyncHttpRequest getMaintainsOrders(String startIndex, final int pageSize, final HttpCallback callback) {
        try {
            // Pages maintenance orders with findMaintains; its paging keys match
            // getRepurchaseOrders.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("pageSize", pageSize);
            bodyJson.put("startIndex", startIndex);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findMaintains" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findMaintains", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取申诉结果
     */
    public static AsyncHttpRequest getAppealResult(String id, HttpCallback callback) {
        try {
            // Reads an appeal's result by appealId with the action appealDetail. A null id drops
            // the key.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("appealId", id);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "appealDetail" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("appealDetail", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 修改用户信息
     */
    public static AsyncHttpRequest modifyUserInfo(String userImage, String nickName, String personalProfile, HttpCallback callback) {
        try {
            // Updates profile fields with modifyUserInfo, sending userImage under portrait. A null
            // argument is dropped by org.json put, so that field is left out of the body, while an
            // empty string is sent as an empty value.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("portrait", userImage);
            bodyJson.put("nickName", nickName);
            bodyJson.put("personalProfile", personalProfile);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "modifyUserInfo" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("modifyUserInfo", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 注销
     */
    public static AsyncHttpRequest removeAccount(HttpCallback callback) {
        try {
            // Sends cancelAccount with an empty body. requestCancelAccount builds an identical
            // request.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "cancelAccount" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("cancelAccount", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取用户关注
     */
    public static AsyncHttpRequest getPaidAttentionUsers(String startIndex, int pageSize, String nickNameOrFanHao, String specifiedUserId, HttpCallback callback) {
        try {
            // Pages users with findPaidAttentionUsers. nickNameOrFanHao and specifiedUserId are
            // forwarded as given, and a null one drops its key.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("startIndex", startIndex);
            bodyJson.put("pageSize", pageSize);
            bodyJson.put("nickNameOrFanHao", nickNameOrFanHao);
            bodyJson.put("specifiedUserId", specifiedUserId);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findPaidAttentionUsers" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findPaidAttentionUsers", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取粉丝列表
     */
    public static AsyncHttpRequest getFansList(String startIndex, int pageSize, String specifiedUserId, HttpCallback callback) {
        try {
            // Pages the fans of specifiedUserId with findFans, using the same string startIndex
            // and numeric pageSize as getPaidAttentionUsers.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("startIndex", startIndex);
            bodyJson.put("pageSize", pageSize);
            bodyJson.put("specifiedUserId", specifiedUserId);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findFans" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findFans", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 关注或取消关注
     */
    public static AsyncHttpRequest requestFollowOrCancelAttentionUsers(String userId, boolean ipay, HttpCallback callback) {
        try {
            // Following and unfollowing share the single action payOrCancelAttention. The boolean
            // ipay is sent as isPaidAttention, and userId is sent as specifiedUserId.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("isPaidAttention", ipay);
            bodyJson.put("specifiedUserId", userId);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "payOrCancelAttention" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("payOrCancelAttention", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取鉴定完成订单
     */
    public static AsyncHttpRequest getCompletedAppraisalOrders(String categoryId, String startIndex, int pageSize, HttpCallback callback) {
        try {
            // Pages completed appraisal orders for one categoryId with
            // findCompletedAppraisalOrders. startIndex is a string and pageSize a number, as in
            // the other paged calls.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("categoryId", categoryId);
            bodyJson.put("pageSize", pageSize);
            bodyJson.put("startIndex", startIndex);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findCompletedAppraisalOrders" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findCompletedAppraisalOrders", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取品牌
     */
    public static AsyncHttpRequest getBrands(int version, HttpCallback callback) {
        try {
            // Fetches brands with findBrands, sending the caller's version as a JSON number.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("version", version);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findBrands" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findBrands", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据分类id获取适合鉴定的品牌
     */
    public static AsyncHttpRequest getBrandByCategory(String id, HttpCallback callback) {
        try {
            // Fetches the brands for one categoryId with findBrandByCategory; the id is sent as
            // given.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("categoryId", id);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findBrandByCategory" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findBrandByCategory", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据分类id获取适合鉴定的品牌(鉴定师版)
     */
    public static AsyncHttpRequest getAppraiserBrandByCategory(String id, String appraiserId, HttpCallback callback) {
        try {
            // Like getBrandByCategory, but it also sends appraiserId and uses the action
            // findAppraiserVersedBrands. Neither id is checked, so a null drops its key.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("categoryId", id);
            bodyJson.put("appraiserId", appraiserId);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findAppraiserVersedBrands" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findAppraiserVersedBrands", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 快速查询订单
     */
    public static AsyncHttpRequest checkOrderInfo(String tradeNo, HttpCallback callback) {
        try {
            // Looks up an order by tradeNo with the action orderInfo. body is filled before
            // baseInfo is added, and both remain top-level siblings.
            JSONObject jsonObject = new JSONObject();
            JSONObject object = new JSONObject();
            object.put("tradeNo", tradeNo);
            appendBaseParams(jsonObject);
            jsonObject.put("body", object);
            ZLog.i(TAG, "header action:" + "orderInfo" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("orderInfo", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取保证金配置
     */
    public static AsyncHttpRequest getDepositConfig(HttpCallback callback) {
        try {
            // Fetches the deposit configuration with findDepositConfig and an empty body.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findDepositConfig" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findDepositConfig", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 上传图片/视频
     *
     * @param files    要上传文件路径
     */
    public static FilesUploader.AsyncUploadRequest sendImagesToServer(String[] files, FilesUploader.FileUploadCallback callback) {
        // Starts a file upload through FilesUploader.startUpload with the action uploadFiles and
        // version 1, not through NetworkUtil. It builds no JSON envelope and does not call
        // toLogString. The local starts as null, so an exception from startUpload is printed and
        // null is returned.
        FilesUploader.AsyncUploadRequest asyncUploadRequest = null;
        try {
            asyncUploadRequest = FilesUploader.startUpload("uploadFiles", 1, files, callback);
            // These log lines run only after startUpload returns. Arrays.toString prints the paths
            // in order, or "null" for a null array.
            ZLog.i(TAG, "header action:" + "uploadFiles" + " version:" + 1 + " ");
            ZLog.i(TAG, "上传文件：" + Arrays.toString(files));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return asyncUploadRequest;
    }

    /**
     * 获取分类
     */
    public static AsyncHttpRequest requestGetCategory(int version, HttpCallback callback) {
        try {
            // Fetches categories with findCategories, sending version as a number.
            // findCategories(String, …) uses the same action but sends version as a string, for
            // example 3 versus "3".
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("version", version);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findCategories" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findCategories", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建鉴定订单
     */
    public static AsyncHttpRequest requestCreateAppraisalOrder(boolean isNew, String tradeNum, String[] images, String price, String from, String remark, String brandId, HttpCallback callback) {
        // Optional fields are added only when non-empty, so "" and null both leave the key out.
        // isNewAppraisalOrder and appraisalOrderNum are always sent.
        try {
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("isNewAppraisalOrder", isNew);
            bodyJson.put("appraisalOrderNum", tradeNum);
            // Only the array's length is checked, so an array whose entries are all empty still
            // adds images as an empty JSON array. For example, ["", "a.jpg"] sends ["a.jpg"], and
            // ["", ""] sends [].
            if (images != null && images.length > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String image : images) {
                    if (!TextUtils.isEmpty(image)) {
                        jsonArray.put(image);
                    }
                }
                bodyJson.put("images", jsonArray);
            }
            if (!TextUtils.isEmpty(price)) {
                bodyJson.put("purchasePrice", price);
            }
            if (!TextUtils.isEmpty(from)) {
                bodyJson.put("purchaseChannel", from);
            }
            if (!TextUtils.isEmpty(remark)) {
                bodyJson.put("remark", remark);
            }
            if (!TextUtils.isEmpty(brandId)) {
                bodyJson.put("brandId", brandId);
            }
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "appraisal" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("appraisal", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 创建鉴定订单(指定分类和鉴定师)
     */
    public static AsyncHttpRequest requestCreateAppraiserOrder(boolean isNew, String tradeNum, String[] images, String price, String from, String remark, String brandId, String categoryId, String appraiserId, HttpCallback callback) {
        try {
            // Builds the same body as requestCreateAppraisalOrder under the same appraisal action,
            // plus categoryId and appraiserId, each added only when non-empty. With both empty,
            // the payload matches what requestCreateAppraisalOrder sends for the same other
            // arguments.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("isNewAppraisalOrder", isNew);
            bodyJson.put("appraisalOrderNum", tradeNum);
            // Image filtering here works as in requestCreateAppraisalOrder: empty entries are
            // skipped, and an array of only empty entries still sends [].
            if (images != null && images.length > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String image : images) {
                    if (!TextUtils.isEmpty(image)) {
                        jsonArray.put(image);
                    }
                }
                bodyJson.put("images", jsonArray);
            }
            if (!TextUtils.isEmpty(price)) {
                bodyJson.put("purchasePrice", price);
            }
            if (!TextUtils.isEmpty(from)) {
                bodyJson.put("purchaseChannel", from);
            }
            if (!TextUtils.isEmpty(remark)) {
                bodyJson.put("remark", remark);
            }
            if (!TextUtils.isEmpty(brandId)) {
                bodyJson.put("brandId", brandId);
            }

            if (!TextUtils.isEmpty(categoryId)) {
                bodyJson.put("categoryId", categoryId);
            }
            if (!TextUtils.isEmpty(appraiserId)) {
                bodyJson.put("appraiserId", appraiserId);
            }
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "appraisal" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("appraisal", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * 注销
     */
    public static AsyncHttpRequest requestCancelAccount(HttpCallback callback) {
        try {
            // Builds the same cancelAccount request as removeAccount: an empty body plus baseInfo.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "cancelAccount" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("cancelAccount", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 提交问卷调查
     */
    public static AsyncHttpRequest requestSurvey(String strategy, HttpCallback callback) {
        try {
            // Sends the strategy argument under knownPlatform with the action submitSurvey. A null
            // value leaves body empty.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("knownPlatform", strategy);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "submitSurvey" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("submitSurvey", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 邀请页面
     */
    public static AsyncHttpRequest requestInvitePage(HttpCallback callback) {
        try {
            // Sends an empty body with the action invitePage. requestInvite differs only in its
            // action name.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "invitePage" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("invitePage", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 邀请
     */
    public static AsyncHttpRequest requestInvite(HttpCallback callback) {
        try {
            // Sends an empty body with the action invite; the user is identified only through
            // baseInfo.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "invite" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("invite", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取鉴定师列表
     */
    public static AsyncHttpRequest findAppraisers(HttpCallback callback) {
        try {
            // Requests the appraiser list with findAppraisers. There are no paging keys, so no
            // page size or offset is sent.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findAppraisers" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findAppraisers", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取最新鉴定订单
     */
    public static AsyncHttpRequest findNewestAppraisalOrders(HttpCallback callback) {
        try {
            // Requests the newest appraisal orders with findNewestAppraisalOrders and an empty
            // body, again with no paging keys.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findNewestAppraisalOrders" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findNewestAppraisalOrders", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取鉴定师详情
     */
    public static AsyncHttpRequest appraiserDetail(String userId, HttpCallback callback) {
        try {
            // Fetches one appraiser with the action appraiserDetail; the userId argument is sent
            // under appraiserId.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("appraiserId", userId);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "appraiserDetail" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("appraiserDetail", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 鉴定分类查询
     */
    public static AsyncHttpRequest findCategories(String version, HttpCallback callback) {
        try {
            // Shares the findCategories action with requestGetCategory, but version arrives as a
            // String and is sent as a JSON string.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("version", version);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findCategories" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findCategories", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 鉴定师申请入驻
     */
    public static AsyncHttpRequest appraiserApply(String content, HttpCallback callback) {
        try {
            // The action name comes from ApiConstants.APPRAISERAPPLY and is used for both the log
            // line and the request, so the two always agree. content is sent as personalProfile,
            // the same key modifyUserInfo uses.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("personalProfile", content);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + ApiConstants.APPRAISERAPPLY + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi(ApiConstants.APPRAISERAPPLY, 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据鉴定师id，获取分类
     */
    public static AsyncHttpRequest findAppraiserVersedCategories(String appraiserId, HttpCallback callback) {
        try {
            // Fetches the categories for one appraiser with findAppraiserVersedCategories.
            // appraiserId is sent as given.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("appraiserId", appraiserId);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findAppraiserVersedCategories" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findAppraiserVersedCategories", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 补充鉴定订单图片
     */
    public static AsyncHttpRequest renewImages(String orderNumber, List<String> images, String note, HttpCallback callback) {
        try {
            // Adds images to an existing order with renewImages. note is sent under mark without a
            // check.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("appraisalOrderNum", orderNumber);
            bodyJson.put("mark", note);
            // Images are filtered as in requestCreateAppraisalOrder: empty entries are skipped,
            // and a non-empty list of only empty entries still sends [].
            if (images != null && images.size() > 0) {
                JSONArray imgArray = new JSONArray();
                for (String image : images) {
                    if (!TextUtils.isEmpty(image)) {
                        imgArray.put(image);
                    }
                }
                bodyJson.put("images", imgArray);
            }
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "renewImages" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("renewImages", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 会员下单: payMethod 2 is alipay, any other wechat (as on the pay page's channel rows).
     */
    public static AsyncHttpRequest getOrderInfo(int payMethod, String productId, HttpCallback httpCallback) {
        try {
            // Creates a product order under ApiConstants.ACTION_CREATE_ORDER with the device IP
            // from GlobalUtil and the productId. Unlike requestCreatePayOrder, no appraisal order
            // number or coupon is sent.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("payChannelCode", payMethod == 2 ? "alipay" : "wechat");
            bodyJson.put("clientIp", GlobalUtil.getIPAddress(MyApplication.getInstance()));
            bodyJson.put("productId", productId);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + ApiConstants.ACTION_CREATE_ORDER + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi(ApiConstants.ACTION_CREATE_ORDER, 1, jsonObject.toString(), httpCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上报用户行为 (ApiConstants.USERACTION_*)
     */
    public static AsyncHttpRequest sendUserActionToZhuanfan(String userAction, HttpCallback httpCallback) {
        try {
            // Reports a single userAction string under ApiConstants.ACTION_REPORT_USERACTION. The
            // value is not checked here, so any string, empty included, reaches the request, and
            // null leaves body empty.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("userAction", userAction);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + ApiConstants.ACTION_REPORT_USERACTION + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi(ApiConstants.ACTION_REPORT_USERACTION, 1, jsonObject.toString(), httpCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取系列图库
     */
    public static AsyncHttpRequest findSeriesImages(String categoryId, String brandId, HttpCallback callback) {
        // brandId is sent without an emptiness check, so an empty string is sent as "" and null
        // drops the key.
        try {
            // The action name is findSeriesImage, singular. categoryId is also put without an
            // emptiness check.
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("categoryId", categoryId);
            bodyJson.put("brandId", brandId);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "findSeriesImage" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("findSeriesImage", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends an empty body with the action tencentIMGenSig, so the user is identified only by the
     * userId and token in baseInfo.
     */
    public static AsyncHttpRequest tencentIMGenSig(HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "tencentIMGenSig" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("tencentIMGenSig", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends appraiserId and appraisalUserId with the action tencentIMChatForbidden. Both are put
     * unchecked, so a null drops its key and "" is sent as an empty value.
     */
    public static AsyncHttpRequest tencentIMChatForbidden(String appraiserId, String appraisalUserId, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            appendBaseParams(jsonObject);
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("appraiserId", appraiserId);
            bodyJson.put("appraisalUserId", appraisalUserId);
            jsonObject.put("body", bodyJson);
            ZLog.i(TAG, "header action:" + "tencentIMChatForbidden" + " version:" + 1 + " ");
            ZLog.i(TAG, "body-rawcontent:" + toLogString(jsonObject));
            return NetworkUtil.requestApi("tencentIMChatForbidden", 1, jsonObject.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
