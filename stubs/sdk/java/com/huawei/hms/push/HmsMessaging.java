// Stand-in for Huawei HMS push: topic subscriptions are kept on the device only.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class HmsMessaging {
    private static HmsMessaging sInstance;
    private final Set<String> topics = new HashSet<>();

    public static synchronized HmsMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HmsMessaging();
        }
        return sInstance;
    }

    public Task<Void> subscribe(String topic) {
        if (topic == null || !topic.matches("[\\w\\-.~%]{1,900}")) {
            return Task.failed(new IllegalArgumentException("bad topic: " + topic));
        }
        topics.add(topic);
        return Task.succeeded();
    }
}
