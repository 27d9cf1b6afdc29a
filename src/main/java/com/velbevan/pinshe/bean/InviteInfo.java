/*
 * Holds an invite state: coupon amount, friend count, image, status code and the users who helped,
 * read from JSON. helpUsers is filled element by element through PersonInfo.fromJson.
 */
package com.velbevan.pinshe.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请信息
 */
public class InviteInfo {
    /**
     * String codes for status; compare with equals, because a parsed status is a different String
     * instance.
     */
    public static String NOT_INVITE = "NOT_INVITE"; //没有邀请
    public static String INVITING = "INVITING"; //邀请中
    public static String INVITED = "INVITED";  //已邀请

    public double couponAmount;
    public int friendsCount;
    public String image;

    public String status;

    public List<PersonInfo> helpUsers;

    public static InviteInfo fromJson(JSONObject jsonObject) {
        InviteInfo bean = new InviteInfo();
        bean.couponAmount = jsonObject.optDouble("couponAmount", 0.00f);
        bean.friendsCount = jsonObject.optInt("friendsCount", 0);
        bean.image = jsonObject.optString("image", "");
        bean.status = jsonObject.optString("status", "");

        // helpUsers stays null, not empty, when the key is absent or the array has no elements.
        JSONArray array = jsonObject.optJSONArray("helpUsers");
        if (array != null && array.length() > 0) {
            bean.helpUsers = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                PersonInfo personInfo = PersonInfo.fromJson(object);
                bean.helpUsers.add(personInfo);
            }
        }
        return bean;
    }
}
