/*
 * Holds one maintenance order's category, brand, number, status and goods image, read from JSON
 * with empty-string fallbacks.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

/**
 * 保养订单
 */
public class MaintainOrder {
    public String categoryImage;
    public String goodsBrand;
    public String categoryName;
    public String maintainNum;
    public String status;
    public String goodsImage;

    /**
     * Mixed-case status values, unlike the upper-case codes in the other beans; equality checks
     * are case-sensitive, so "MAINTAINING" would not match.
     */
    public static final String MAINTAINING = "Maintaining"; //维修中
    public static final String MAINTAINED = "Maintained"; //维修完成
    public static final String EVALUATING = "Evaluating"; //评估
    public static final String REJECT = "Reject"; //拒绝

    public static MaintainOrder fromJson(JSONObject jsonObject) {
        MaintainOrder bean = new MaintainOrder();
        bean.categoryImage = jsonObject.optString("categoryImage", "");
        bean.goodsBrand = jsonObject.optString("goodsBrand", "");
        bean.categoryName = jsonObject.optString("categoryName", "");
        bean.maintainNum = jsonObject.optString("maintainNum", "");
        // An absent status gives "", which matches none of the four constants.
        bean.status = jsonObject.optString("status", "");
        bean.goodsImage = jsonObject.optString("goodsImage", "");
        return bean;
    }
}
