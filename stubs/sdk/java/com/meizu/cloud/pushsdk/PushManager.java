// Stand-in for the Meizu push SDK: registration makes a push id on the device and keeps it
// (nothing is sent anywhere).
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("meizu_push_stub", Context.MODE_PRIVATE);
    }

    public static void register(Context context, String appId, String appKey) {
        if (prefs(context).getString("push_id", null) == null) {
            prefs(context).edit().putString("push_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }
}
