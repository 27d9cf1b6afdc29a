/*
 * Observes a chat screen's lifecycle and, on every resume, refreshes three pieces of server state
 * tied to the chat's id. One request finds the first appraisal order without images and hands it
 * to SupplyPicTIMUIController. A second looks up the appraiser whose id matches the chat id, and a
 * third asks whether the current user is muted and reports the answer as a local broadcast.
 * Results are applied only when a response carries message code 1; failures are only logged, so
 * earlier values stay in place. On destroy, the order handed to the controller is cleared.
 */
package com.velbevan.pinshe.activity.lifecycleobserver;

import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.velbevan.httpmanagerv2.NetService;
import com.velbevan.httpmanagerv2.NetworkUtil;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.bean.AppraisalOrder;
import com.velbevan.pinshe.bean.Appraiser;
import com.velbevan.pinshe.chat.SupplyPicTIMUIController;
import com.velbevan.pinshe.util.BroadcastUtil;
import com.velbevan.pinshe.util.ZLog;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatObserver implements LifecycleObserver {

    private static final String TAG = "ChatObserver";

    /**
     * The chat's id serves as the appraiser id for the order and appraiser lookups and as the chat
     * id for the mute check.
     */
    private final ChatInfo mChatInfo;

    /**
     * Null until an appraiser list response contains a matching id; it is not reset when a later
     * response has no match.
     */
    public Appraiser curAppraiser;

    /**
     * The first order in the latest successful order query whose hasImages flag is false, or null
     * if there is none.
     */
    public AppraisalOrder supplyAppraisalOrder;

    public ChatObserver(ChatInfo chatInfo) {
        this.mChatInfo = chatInfo;
    }


    /**
     * Runs on every resume, so each return to the chat sends all three requests again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        tencentIMChatForbidden();
        requestAppraisalOrders();
        requestAppraiserData();
        ZLog.i(TAG, "appraiserId: " + mChatInfo.getId());
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Drops the controller's order so it does not outlive this chat.
        SupplyPicTIMUIController.setAppraisalOrder(null);
    }


    private void requestAppraisalOrders() {
        // The "0" and 6 arguments are passed through as given; the chat id selects the appraiser.
        NetService.getAppraisalOrders("0", 6, mChatInfo.getId(), new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                ZLog.i(TAG, "requestAppraisalOrders onServerError");
            }

            @Override
            public void onNetworkError() {
                ZLog.i(TAG, "requestAppraisalOrders onNetworkError");
            }

            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG, response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject data = obj.optJSONObject("data");
                    // getJSONObject throws when "message" is missing; the catch below absorbs it,
                    // leaving both the field and the controller unchanged.
                    JSONObject message = obj.getJSONObject("message");
                    int code = message.optInt("code", -1);
                    if (code == 1) { //订单查询成功
                        JSONArray array = data.optJSONArray("appraisalOrders");
                        supplyAppraisalOrder = null;
                        // Stops at the first order without images: for orders [has images, no
                        // images, no images], the second is chosen.
                        for (int i = 0; i < array.length(); i++) {
                            AppraisalOrder appraisalOrder = AppraisalOrder.fromJson(array.optJSONObject(i));
                            if (!appraisalOrder.hasImages) {
                                supplyAppraisalOrder = appraisalOrder;
                                break;
                            }
                        }
                        // supplyAppraisalOrder is reset before the loop, so an order found on an
                        // earlier resume is cleared when a later response has none.
                        SupplyPicTIMUIController.setAppraisalOrder(supplyAppraisalOrder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestAppraiserData() {
        NetService.findAppraisers(new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                ZLog.i(TAG, "requestAppraiserData onServerError");
            }

            @Override
            public void onNetworkError() {
                ZLog.i(TAG, "requestAppraiserData onNetworkError");
            }

            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG, "findAppraisers:" + response);
                JSONObject resultObj = null;
                try {
                    resultObj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A parse failure leaves resultObj null and ends the callback quietly.
                if (resultObj == null) return;
                //获取 messageObj对象
                JSONObject messageObj = resultObj.optJSONObject("message");
                if (messageObj == null) return;
                //获取code
                int code = messageObj.optInt("code", -1);
                if (code == 1) { //请求成功
                    //获取 data对象
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    if (dataObj == null) return;
                    //获取appriasers
                    JSONArray appraisers = dataObj.optJSONArray("appraisers");
                    // An empty or absent list returns without touching curAppraiser.
                    if (appraisers == null || appraisers.length() == 0) return;
                    for (int i = 0; i < appraisers.length(); i++) {
                        JSONObject appraiserObj = appraisers.optJSONObject(i);
                        Appraiser appraiser = new Appraiser();
                        appraiser.appraiserId = appraiserObj.optString("appraiserId");
                        appraiser.nickName = appraiserObj.optString("nickName");
                        appraiser.portrait = appraiserObj.optString("portrait");
                        appraiser.identity = appraiserObj.optString("identity");
                        appraiser.feature = appraiserObj.optString("feature");
                        // optDouble yields NaN when "price" is missing, so NaN can reach the price
                        // field.
                        appraiser.price = appraiserObj.optDouble("price");
                        appraiser.description = appraiserObj.optString("description");

                        // Only the entry whose appraiserId matches is kept; every other entry is
                        // built and then discarded.
                        if (TextUtils.equals(mChatInfo.getId(), appraiser.appraiserId)) {
                            curAppraiser = appraiser;
                            break;
                        }
                    }
                }
            }
        });
    }


    /**
     * 查询当前用户是否被禁言
     */
    private void tencentIMChatForbidden() {
        // Asks the server about the current user in this chat; the answer goes out only by
        // broadcast, and nothing is stored here.
        NetService.tencentIMChatForbidden(mChatInfo.getId(), UserManager.getUserId(), new NetworkUtil.HttpCallback() {
            @Override
            public void onServerError() {
                ZLog.i(TAG, "tencentIMChatForbidden onServerError");
            }

            @Override
            public void onNetworkError() {
                ZLog.i(TAG, "tencentIMChatForbidden onNetworkError");
            }

            @Override
            public void onApiResponse(String response) {
                ZLog.i(TAG, "tencentIMChatForbidden:" + response);
                JSONObject resultObj = null;
                try {
                    resultObj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (resultObj == null) return;
                //获取 messageObj对象
                JSONObject messageObj = resultObj.optJSONObject("message");
                if (messageObj == null) return;
                //获取code
                int code = messageObj.optInt("code", -1);
                if (code == 1) { //请求成功
                    //获取 data对象
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    if (dataObj == null) return;
                    //获取 isForbidden
                    boolean isForbidden = dataObj.optBoolean("isForbidden");
                    //获取expireTime
                    int expireTime = dataObj.optInt("expireTime");
                    int totalExpireTime = dataObj.optInt("totalExpireTime");
                    Intent intent;
                    // The opt getters default to false and 0, so a data object without these keys
                    // takes the not-muted branch with both times 0. Exactly one action is sent:
                    // the muted action with isForbidden true, or the time action carrying
                    // expireTime and totalExpireTime.
                    if (isForbidden) {
                        //被禁言了
                        intent = new Intent("com.velbevan.pinse.chat.isforbidden");
                        intent.putExtra("isForbidden", true);
                    } else {
                        //未被禁言时,发广播:禁言时间限制
                        intent = new Intent("com.velbevan.pinse.chat.time");
                        intent.putExtra("expireTime", expireTime);
                        intent.putExtra("totalExpireTime", totalExpireTime);
                    }
                    BroadcastUtil.sendLocalBroadcast(intent);
                }
            }
        });
    }


}
