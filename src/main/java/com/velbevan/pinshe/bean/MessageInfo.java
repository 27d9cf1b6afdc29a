/*
 * Holds one notice or letter with its ids, title, content, time and type, read from JSON by
 * fromJson.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

/**
 * 消息
 */
public class MessageInfo {
    public String letterId;
    public String messageId;
    public String title;
    public String content;
    public long noticeTime;
    public String messageType;
    public String params;

    public static MessageInfo fromJson(JSONObject jsonObject) {
        MessageInfo bean = new MessageInfo();
        bean.letterId = jsonObject.optString("letterId", "");
        bean.title = jsonObject.optString("title", "");
        bean.content = jsonObject.optString("content", "");
        // noticeTime is 0 when missing; every string read here defaults to "".
        bean.noticeTime = jsonObject.optLong("noticeTime", 0);
        bean.messageId = jsonObject.optString("messageId", "");
        bean.messageType = jsonObject.optString("messageType", "");

        return bean;
    }
}
