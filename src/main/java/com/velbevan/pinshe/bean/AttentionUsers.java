/*
 * Holds one response of a follow list: startIndex, hasNext and noNextMsg, plus lists of followed
 * users and fans. fromJson fills both lists with the same loop, parsing each element with
 * PersonInfo.fromJson.
 */
package com.velbevan.pinshe.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注列表的展示
 */
public class AttentionUsers {
    public String startIndex;

    public String noNextMsg;

    /**
     * False when the key is missing.
     */
    public boolean hasNext;

    public List<PersonInfo> paidAttentionUsers;

    public List<PersonInfo> fans;

    public static AttentionUsers fromJson(JSONObject jsonObject) {
        AttentionUsers bean = new AttentionUsers();
        bean.startIndex = jsonObject.optString("startIndex", "");
        bean.noNextMsg = jsonObject.optString("noNextMsg", "");
        bean.hasNext = jsonObject.optBoolean("hasNext", false);

        // Each list stays null, not empty, when its key is absent or the array has no elements.
        JSONArray array = jsonObject.optJSONArray("paidAttentionUsers");
        if (array != null && array.length() > 0) {
            bean.paidAttentionUsers = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for elements that are not objects, and that null is
                // passed on to PersonInfo.fromJson.
                JSONObject object = array.optJSONObject(i);
                PersonInfo personInfo = PersonInfo.fromJson(object);
                bean.paidAttentionUsers.add(personInfo);
            }
        }

        array = jsonObject.optJSONArray("fans");
        if (array != null && array.length() > 0) {
            bean.fans = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                PersonInfo personInfo = PersonInfo.fromJson(object);
                bean.fans.add(personInfo);
            }
        }
        return bean;
    }
}
