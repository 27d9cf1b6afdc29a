// Stand-in for the Umeng push SDK: the invisible screen a tapped Umeng notification opens; it hands
// the message to PushAgent's click handler and closes.
package com.umeng.message;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UmengNotifyClickActivity extends Activity {
    static final String EXTRA_MESSAGE = "umeng_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String raw = getIntent().getStringExtra(EXTRA_MESSAGE);
            if (raw != null) {
                PushAgent.getInstance(this).clickMessage(new UMessage(new JSONObject(raw)));
            }
        } catch (Exception e) {
            android.util.Log.e("UmengClick", "bad message", e);
        }
        finish();
    }
}
