// Stand-in for the Xiaomi MiPush SDK: registration makes a reg id on the device and keeps it
// (nothing is sent anywhere); topics are kept on the device.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    private static final Set<String> sTopics = new HashSet<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_stub", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        if (prefs(context).getString("reg_id", null) == null) {
            prefs(context).edit().putString("reg_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static void subscribe(Context context, String topic, String category) {
        sTopics.add(topic);
    }
}
