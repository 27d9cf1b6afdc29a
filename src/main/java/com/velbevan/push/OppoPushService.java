/*
 * Callback object for the Heytap push SDK. A successful registration stores the register id as the
 * vendor token and hands it to the IM SDK, the same path the Huawei token takes. The other
 * callbacks only log their codes. createNotificationChannel makes sure the shared message channel
 * exists.
 */
package com.velbevan.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.push.util.NotificationsUtils;
import com.velbevan.push.util.ThirdPushTokenMgr;

/**
 * OPPO (Heytap) push: its notification channel, and the register callbacks; a new register id is
 * stored and handed to IM.
 */
public class OppoPushService implements ICallBackResultService {
    private static final String TAG = OppoPushService.class.getSimpleName();

    public void createNotificationChannel(Context context) {
        NotificationsUtils.createChannel(context);
    }

    @Override
    public void onRegister(int code, String registerId) {
        // Only code 0 with a non-null id counts as success; anything else logs both values and
        // stores nothing.
        if (code != 0 || registerId == null) {
            ZLog.e(TAG, "OPPO推送注册失败 code=" + code + ",msg=" + registerId);
            return;
        }
        ZLog.i(TAG, "OPPO推送注册成功");
        // Store before handing over, since setPushTokenToTIM reads the stored token.
        ThirdPushTokenMgr.getInstance().setThirdPushToken(registerId);
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }

    @Override
    public void onUnRegister(int code) {
        ZLog.i(TAG, "onUnRegister code=" + code);
    }

    @Override
    public void onGetPushStatus(int code, int status) {
        ZLog.i(TAG, "onGetPushStatus code=" + code + ",status=" + status);
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
        ZLog.i(TAG, "onGetNotificationStatus code=" + code + ",status=" + status);
    }

    @Override
    public void onSetPushTime(int code, String result) {
        ZLog.i(TAG, "onSetPushTime code=" + code + ",result=" + result);
    }
}
