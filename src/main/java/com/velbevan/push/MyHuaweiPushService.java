/*
 * Handles Huawei push callbacks. A new token is stored and then sent to the IM SDK's offline push
 * through ThirdPushTokenMgr. Each data message becomes a title and content for
 * MessageNotification, which gathers bursts into one notification. updateBadge is a static helper
 * that acts only on Huawei or Honor phones and writes the count through the launcher's badge
 * provider.
 */
package com.velbevan.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.velbevan.pinshe.util.ZLog;
import com.velbevan.push.util.BrandUtil;
import com.velbevan.push.util.MessageNotification;
import com.velbevan.push.util.ThirdPushTokenMgr;

import java.util.Map;

/**
 * Huawei push: stores a new token and hands it to IM, shows a data message as a notification and
 * sets the launcher badge.
 */
public class MyHuaweiPushService extends HmsMessageService {
    private static final String TAG = MyHuaweiPushService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        ZLog.i(TAG, "onNewToken");
        // An empty or null token is dropped before anything is stored, so the token handed over
        // earlier stays in use.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Storing must come first, because setPushTokenToTIM reads the token kept by this call and
        // returns early without one.
        ThirdPushTokenMgr.getInstance().setThirdPushToken(token);
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message == null) {
            return;
        }
        Map<String, String> data = message.getDataOfMap();
        String title = data.get("title");
        // A "content" key wins; otherwise the whole raw data payload becomes the body, so a
        // message without that key still shows text.
        String content = data.containsKey("content") ? data.get("content") : message.getData();
        ZLog.i(TAG, "onMessageReceived: " + message.getData());
        MessageNotification.getInstance().notify(title, content);
    }

    /** Shows number on the app icon of a Huawei launcher; 0 clears it. */
    public static void updateBadge(Context context, int number) {
        if (!BrandUtil.isBrandHuawei()) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher addresses a badge by package plus launch activity class, so without a
        // launch component there is nothing to update.
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", launch.getComponent().getClassName());
        // Negative counts are clamped, so -3 becomes 0, which clears the badge.
        extra.putInt("badgenumber", Math.max(0, number));
        // Any exception from the provider call is logged and swallowed, so a badge failure never
        // reaches the caller.
        try {
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            ZLog.e(TAG, "updateBadge: " + e);
        }
    }
}
