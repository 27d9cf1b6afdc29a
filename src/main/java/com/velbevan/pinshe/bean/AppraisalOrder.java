/*
 * Holds one appraisal order summary read from JSON by fromJson, plus the string codes for order
 * status and appraisal verdict. Every text field falls back to an empty string, and createTime to
 * 0, when its key is absent.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

/**
 * 品奢序列号的bean
 */
public class AppraisalOrder {

    public String appraisalOrderNum;
    public String image;
    public String orderStatus;
    public long createTime;
    public String categoryName;
    public String appraisalResult;
    public String orderType;

    public String brandId;
    public String brandName;
    public String categoryId;
    public String categoryImage;
    public boolean hasImages;
    public String judicialAppraisalImage;

    /**
     * Plain string codes as sent by the server; a value parsed from JSON is a different String
     * instance, so compare with equals rather than ==.
     */
    public static String FAKE = "FAKE";     //假的
    public static String REAL = "REAL";     //真的
    public static String RETURNED = "RETURNED";     //退回
    public static String APPRAISAL_COMPLETED = "APPRAISAL_COMPLETED";     //鉴定完成
    public static String APPRAISAL_PROCESSING = "APPRAISAL_PROCESSING";     //鉴定中
    public static String TOBE_APPRAISAL = "TOBE_APPRAISAL";     //待鉴定

    public static AppraisalOrder fromJson(JSONObject jsonObject) {
        AppraisalOrder bean = new AppraisalOrder();
        bean.appraisalOrderNum = jsonObject.optString("appraisalOrderNum", "");
        bean.image = jsonObject.optString("image", "");
        bean.orderStatus = jsonObject.optString("orderStatus", "");
        bean.createTime = jsonObject.optLong("createTime", 0);
        bean.categoryName = jsonObject.optString("categoryName", "");
        bean.appraisalResult = jsonObject.optString("appraisalResult", "");
        bean.orderType = jsonObject.optString("orderType", "");
        bean.brandId = jsonObject.optString("brandId", "");
        bean.brandName = jsonObject.optString("brandName", "");
        bean.categoryId = jsonObject.optString("categoryId", "");
        bean.categoryImage = jsonObject.optString("categoryImage", "");

        // Unlike the other fields, a missing hasImages key counts as true, so an order is treated
        // as having images unless the server sends false.
        bean.hasImages = jsonObject.optBoolean("hasImages", true);
        bean.judicialAppraisalImage = jsonObject.optString("judicialAppraisalImage", "");
        return bean;
    }
}
