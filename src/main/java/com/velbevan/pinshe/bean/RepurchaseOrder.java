/*
 * Reads a repurchase-order JSON object into six string fields, each defaulting to an empty string
 * when missing.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

public class RepurchaseOrder {
    /**
     * Status strings exposed as constants; fromJson stores evaluateResult as raw text and never
     * compares it with them.
     */
    public static final String WAITING = "WAITING";
    public static final String REJECT = "REJECT";
    public static final String COMPLETE = "COMPLETE";

    public String categoryImage;
    public String goodsBrand;
    public String categoryName;
    public String counterPurchaseNum;
    public String evaluateResult;
    public String goodsImage;

    public static RepurchaseOrder fromJson(JSONObject json) {

        // A new instance is made per call, so results share no state.
        RepurchaseOrder order = new RepurchaseOrder();

        order.categoryImage = json.optString("categoryImage", "");
        order.goodsBrand = json.optString("goodsBrand", "");
        order.categoryName = json.optString("categoryName", "");
        order.counterPurchaseNum = json.optString("counterPurchaseNum", "");
        order.evaluateResult = json.optString("evaluateResult", "");
        order.goodsImage = json.optString("goodsImage", "");

        return order;

    }
}
