// Stand-in for the Umeng push SDK: a push message, read from its JSON form.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String after_open;
    public String url;
    public String activity;
    public String custom;

    private final JSONObject raw;

    /** Reads {msg_id, display_type, body:{title, text, after_open, url, activity, custom}}. */
    public UMessage(JSONObject json) {
        raw = json;
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        title = body.optString("title");
        text = body.optString("text");
        after_open = body.optString("after_open");
        url = body.optString("url");
        activity = body.optString("activity");
        custom = body.optString("custom");
    }

    public JSONObject getRaw() {
        return raw;
    }
}
