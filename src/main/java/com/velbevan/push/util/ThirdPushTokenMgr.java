/*
 * Process-wide holder for the vendor push token. setThirdPushToken keeps it in memory and saves it
 * under the matching phone maker through UserManager. setPushTokenToTIM later sends it to the IM
 * SDK's offline push together with that maker's certificate id, so the two calls must run in that
 * order, as the Huawei and OPPO services do. Brand checks run Huawei, Xiaomi, OPPO, Vivo in turn
 * and the first match wins; other makers get neither storage nor an IM config.
 */
package com.velbevan.push.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.UserManager;
import com.velbevan.pinshe.util.ZLog;

/**
 * Keeps the vendor push token, stores it as the phone maker's token and hands it to IM's offline
 * push with the certificate id of that maker's channel.
 */
public class ThirdPushTokenMgr {
    private static final String TAG = ThirdPushTokenMgr.class.getSimpleName();

    // 腾讯云IM控制台里各厂商推送证书的ID
    private static final long HW_PUSH_BUZID = 0;
    private static final long XM_PUSH_BUZID = 0;
    private static final long OPPO_PUSH_BUZID = 0;
    private static final long VIVO_PUSH_BUZID = 0;

    private static ThirdPushTokenMgr instance;
    /**
     * Held only in memory, so it starts empty in each process.
     */
    private String thirdPushToken;

    public static synchronized ThirdPushTokenMgr getInstance() {
        if (instance == null) {
            instance = new ThirdPushTokenMgr();
        }
        return instance;
    }

    /** Keeps the token and stores it as the phone maker's push token, which NetService sends. */
    public void setThirdPushToken(String token) {
        // The token is kept even when it is empty or no Context exists yet; in those cases only
        // the saving step is skipped.
        thirdPushToken = token;
        Context context = MyApplication.getInstance();
        if (context == null || TextUtils.isEmpty(token)) {
            return;
        }
        if (BrandUtil.isBrandHuawei()) {
            UserManager.putHuaweiPushToken(context, token);
        } else if (BrandUtil.isBrandXiaoMi()) {
            UserManager.putXiaomiPushToken(context, token);
        } else if (BrandUtil.isBrandOppo()) {
            UserManager.putOppoPushToken(context, token);
        } else if (BrandUtil.isBrandVivo()) {
            UserManager.putVivoPushToken(context, token);
        }
    }

    public void setPushTokenToTIM() {
        // Read once into a local, so the value checked is the one sent.
        String token = thirdPushToken;
        if (TextUtils.isEmpty(token)) {
            ZLog.i(TAG, "setPushTokenToTIM: no token yet");
            return;
        }
        long businessId;
        if (BrandUtil.isBrandHuawei()) {
            businessId = HW_PUSH_BUZID;
        } else if (BrandUtil.isBrandXiaoMi()) {
            businessId = XM_PUSH_BUZID;
        } else if (BrandUtil.isBrandOppo()) {
            businessId = OPPO_PUSH_BUZID;
        } else if (BrandUtil.isBrandVivo()) {
            businessId = VIVO_PUSH_BUZID;
        } else {
            ZLog.i(TAG, "setPushTokenToTIM: no vendor push on this phone");
            return;
        }
        // The result arrives asynchronously and is only logged; a failed config is not retried
        // here.
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(new V2TIMOfflinePushConfig(businessId, token),
                new V2TIMCallback() {
                    @Override
                    public void onError(int code, String desc) {
                        ZLog.e(TAG, "setOfflinePushConfig err code = " + code + ", desc = " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        ZLog.i(TAG, "setOfflinePushConfig success");
                    }
                });
    }
}
