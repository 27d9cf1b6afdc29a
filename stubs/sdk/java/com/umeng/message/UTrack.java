// Stand-in for the Umeng push SDK: click statistics are only counted on the device.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack sInstance;
    private int clicks;

    public static synchronized UTrack getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    public void trackMsgClick(UMessage msg) {
        clicks++;
        Log.i("UTrack", "click " + msg.msg_id + " total=" + clicks);
    }
}
