/*
 * Holds one coupon's id, amount, times and status, read from JSON, with string codes for the
 * status values.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

/**
 * 优惠券的bean
 */
public class CouponInfo {
    /**
     * Compare these with equals against status, since parsed strings are separate instances.
     */
    public static String TO_BE_USED = "TO_BE_USED";  //待使用
    public static String EXPIRED = "EXPIRED";  //已过期
    public static String USED = "USED";       //已使用

    public String couponId;
    public double amount;
    public long createTime;
    public long validTime;
    public String status;

    public static CouponInfo fromJson(JSONObject jsonObject) {
        CouponInfo bean = new CouponInfo();
        bean.couponId = jsonObject.optString("couponId", "");
        // The float fallback 0.00f widens to the double 0.0 when amount is missing.
        bean.amount = jsonObject.optDouble("amount", 0.00f);
        bean.createTime = jsonObject.optLong("createTime", 0);
        bean.validTime = jsonObject.optLong("validTime", 0);
        bean.status = jsonObject.optString("status", "");
        return bean;
    }
}
