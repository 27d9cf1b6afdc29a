/*
 * Holds the full detail of one appraisal order: the owner, the item, purchase data, timestamps,
 * image URL lists and the assigned appraisers. fromJson reads the scalar fields with empty-string,
 * 0 or false fallbacks, then fills the three lists, passing each appraiser entry to the nested
 * AppraiserInfo.fromJson.
 */
package com.velbevan.pinshe.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 鉴定序列号详情的bean
 */
public class AppraisalOrderDetail {

    public String userId;
    public String nickName;
    public String portrait;

    public String appraisalOrderNum;
    public String orderStatus;
    public long appraisalTime;
    public String categoryName;
    public String appraisalResult;

    public String categoryId;
    public String categoryImage;
    public String purchasePrice;
    public String purchaseChannel;
    public String remark;

    public boolean hasPublishedRightsProtection;

    public String leaveMessages;
    public long applyTime;
    public long dispatchTime;

    /**
     * These three lists stay null when their key is absent, not an array, or empty, so callers
     * must null-check before iterating.
     */
    public List<String> images;
    public ArrayList<String> allImages;
    public List<AppraiserInfo> allAppraisers;


    public static AppraisalOrderDetail fromJson(JSONObject jsonObject) {
        AppraisalOrderDetail bean = new AppraisalOrderDetail();
        bean.userId = jsonObject.optString("userId", "");
        bean.nickName = jsonObject.optString("nickName", "");
        bean.portrait = jsonObject.optString("portrait", "");
        bean.appraisalOrderNum = jsonObject.optString("appraisalOrderNum", "");
        bean.orderStatus = jsonObject.optString("orderStatus", "");
        bean.appraisalTime = jsonObject.optLong("appraisalTime", 0);
        bean.categoryName = jsonObject.optString("categoryName", "");
        bean.appraisalResult = jsonObject.optString("appraisalResult", "");
        bean.categoryId = jsonObject.optString("categoryId", "");
        bean.categoryImage = jsonObject.optString("categoryImage", "");
        bean.purchasePrice = jsonObject.optString("purchasePrice", "");
        bean.purchaseChannel = jsonObject.optString("purchaseChannel", "");
        bean.remark = jsonObject.optString("remark", "");
        // Defaults to false when the key is absent.
        bean.hasPublishedRightsProtection = jsonObject.optBoolean("hasPublishedRightsProtection", false);
        bean.leaveMessages = jsonObject.optString("leaveMessages", "");
        bean.applyTime = jsonObject.optLong("applyTime", 0);
        bean.dispatchTime = jsonObject.optLong("dispatchTime", 0);

        // optJSONArray gives null for a missing key or a non-array value; the length check also
        // skips empty arrays, so no empty list is allocated.
        JSONArray array = jsonObject.optJSONArray("images");
        if (array != null && array.length() > 0) {
            bean.images = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                // An element that is a number is stored as its text form, e.g. 7 becomes "7";
                // image order follows the JSON array.
                String image = array.optString(i, "");
                bean.images.add(image);
            }
        }

        // Same pattern as images, filling the ArrayList-typed allImages.
        array = jsonObject.optJSONArray("allImages");
        if (array != null && array.length() > 0) {
            bean.allImages = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                String image = array.optString(i, "");
                bean.allImages.add(image);
            }
        }

        array = jsonObject.optJSONArray("allAppraisers");
        if (array != null && array.length() > 0) {
            bean.allAppraisers = new ArrayList<AppraiserInfo>();
            for (int i = 0; i < array.length(); i++) {
                // Each element has to be a JSON object, because AppraiserInfo.fromJson reads from
                // it directly.
                JSONObject object = array.optJSONObject(i);
                AppraiserInfo appraiserInfo = AppraiserInfo.fromJson(object);
                bean.allAppraisers.add(appraiserInfo);
            }
        }
        return bean;
    }

    /**
     * Name and portrait of one appraiser in allAppraisers, each falling back to an empty string
     * when missing.
     */
    public static class AppraiserInfo {
        public String nickName;
        public String portrait;

        public static AppraiserInfo fromJson(JSONObject jsonObject) {
            AppraiserInfo bean = new AppraiserInfo();
            bean.nickName = jsonObject.optString("nickName", "");
            bean.portrait = jsonObject.optString("portrait", "");
            return bean;
        }
    }
}
