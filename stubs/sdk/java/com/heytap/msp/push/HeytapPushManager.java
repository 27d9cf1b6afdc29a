// Stand-in for the Heytap (OPPO) push SDK: push is supported once init has run; register hands
// the callback a register id made once on the device (nothing is sent anywhere).
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static Context sContext;
    private static ICallBackResultService sCallback;

    public static void init(Context context, boolean debug) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isSupportPush() {
        // Here this is true on any device once init has run. In the SDK, the answer depends on
        // whether the device has the Heytap push service.
        return sContext != null;
    }

    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        sCallback = callback;
        SharedPreferences sp = context.getSharedPreferences("heytap_push_stub", Context.MODE_PRIVATE);
        String id = sp.getString("register_id", null);
        if (id == null) {
            id = "OPPO_CN_" + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("register_id", id).apply();
        }
        final String registerId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRegister(0, registerId);
                }
            }
        });
    }

    public static void requestNotificationPermission() {
        Log.i("HeytapPushManager", "notification permission requested");
        if (sCallback != null) {
            sCallback.onGetNotificationStatus(0, 0);
        }
    }
}
