/*
 * Maps an appraisal-order query JSON object onto flat public fields, one optString or optLong per
 * key, with empty-string and zero defaults.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

public class QueryAppraisalOrder {
    public String appraisalOrderNum;
    public String image;
    public String orderStatus;
    public long appraisalTime;
    public String categoryName;
    public String appraisalResult;
    public String purchaseChannel;

    public static QueryAppraisalOrder fromJson(JSONObject json) {
        QueryAppraisalOrder queryAppraisalOrder = new QueryAppraisalOrder();
        queryAppraisalOrder.appraisalOrderNum = json.optString("appraisalOrderNum", "");
        queryAppraisalOrder.image = json.optString("image", "");
        queryAppraisalOrder.orderStatus = json.optString("orderStatus", "");
        // appraisalTime becomes 0 when the key is missing or cannot be read as a number, so a 0
        // here cannot be told apart from a missing value.
        queryAppraisalOrder.appraisalTime = json.optLong("appraisalTime", 0);
        queryAppraisalOrder.categoryName = json.optString("categoryName", "");
        queryAppraisalOrder.appraisalResult = json.optString("appraisalResult", "");
        queryAppraisalOrder.purchaseChannel = json.optString("purchaseChannel", "");
        return queryAppraisalOrder;
    }
}
