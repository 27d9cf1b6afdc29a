package com.velbevan.pinshe.util;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbevan.pinshe.MyApplication;

/**
 * In-app broadcasts, through the LocalBroadcastManager that the receivers register with.
 */
public class BroadcastUtil {

    public static boolean sendLocalBroadcast(Intent intent) {
        return LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
    }
}
