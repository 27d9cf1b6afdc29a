// Stand-in for the Vivo push SDK: turning push on makes a reg id on the device and keeps it
// (nothing is sent anywhere); topics are kept on the device.
package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushClient {
    private static PushClient sInstance;
    private final Context context;
    private boolean initialized;
    private final Set<String> topics = new HashSet<>();

    private PushClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient(context);
        }
        return sInstance;
    }

    /**
     * Always true in this stub, unlike the Vivo SDK, where isSupport reports whether the device
     * supports Vivo push.
     */
    public boolean isSupport() {
        return true;
    }

    public void initialize() {
        initialized = true;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("vivo_push_stub", Context.MODE_PRIVATE);
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            listener.onStateChanged(101);
            return;
        }
        if (prefs().getString("reg_id", null) == null) {
            prefs().edit().putString("reg_id", Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()))).apply();
        }
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return prefs().getString("reg_id", null);
    }

    public void setTopic(String topic, IPushActionListener listener) {
        if (!initialized || getRegId() == null) {
            listener.onStateChanged(101);
            return;
        }
        topics.add(topic);
        listener.onStateChanged(0);
    }
}
