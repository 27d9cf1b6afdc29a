/*
 * Holds one appeal record, with its appraised item and how the appeal was handled, filled from a
 * JSON object by fromJson.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

/**
 * 申诉的数据
 */
public class AppealResult {
    public String categoryName;
    public long appraisalTime;
    public String appraisalResult;
    public String appraisalOrderNum;

    public String appealContent;
    public String handleContent;

    /**
     * Each opt call falls back instead of throwing, so absent text keys give "" and an absent
     * appraisalTime gives 0; the argument itself must be non-null.
     */
    public static AppealResult fromJson(JSONObject jsonObject) {
        AppealResult bean = new AppealResult();
        bean.appraisalOrderNum = jsonObject.optString("appraisalOrderNum", "");
        bean.appraisalResult = jsonObject.optString("appraisalResult", "");
        bean.categoryName = jsonObject.optString("categoryName", "");
        bean.appraisalTime = jsonObject.optLong("appraisalTime", 0);
        bean.appealContent = jsonObject.optString("appealContent", "");
        bean.handleContent = jsonObject.optString("handleContent", "");
        return bean;
    }
}
