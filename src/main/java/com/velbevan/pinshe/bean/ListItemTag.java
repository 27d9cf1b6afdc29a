/*
 * Label with a name and a numeric id, convertible to and from a JSONObject.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

/**
 * 这个是给列表的tag标签做的数据
 */
public class ListItemTag {
    public String labelName;
    public int labelId;

    public static ListItemTag fromJson(JSONObject jsonObject) {
        ListItemTag bean = new ListItemTag();
        bean.labelName = jsonObject.optString("labelName", "");
        // A missing labelId becomes -1, not 0.
        bean.labelId = jsonObject.optInt("labelId", -1);
        return bean;
    }

    /**
     * Always returns an object; if put throws, the keys added before the failure are kept, and a
     * null labelName leaves that key out.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("labelName", labelName);
            jsonObject.put("labelId", labelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
