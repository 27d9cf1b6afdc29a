/*
 * Builds a PersonInfo from a user JSON object, defaulting absent text to an empty string and the
 * attention flag to false.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

public class PersonInfo {
    public String userId;
    public String portrait;
    public String nickName;
    public String fanHao;
    public String personalProfile;
    public String industries;
    public boolean isPaidAttention;

    public static PersonInfo fromJson(JSONObject json) {
        PersonInfo personInfo = new PersonInfo();
        personInfo.userId = json.optString("userId", "");
        personInfo.portrait = json.optString("portrait", "");
        personInfo.nickName = "";
        // isNull is true for a missing key and for an explicit JSON null, so either case keeps the
        // empty string set just above; the same pattern guards personalProfile and industries.
        if (!json.isNull("nickName")) {
            personInfo.nickName = json.optString("nickName", "");
        }
        personInfo.fanHao = json.optString("fanHao", "");
        personInfo.personalProfile = "";
        if (!json.isNull("personalProfile")) {
            personInfo.personalProfile = json.optString("personalProfile", "");
        }
        personInfo.industries = "";
        if (!json.isNull("industries")) {
            personInfo.industries = json.optString("industries", "");
        }
        personInfo.isPaidAttention = json.optBoolean("isPaidAttention", false);
        return personInfo;
    }
}
