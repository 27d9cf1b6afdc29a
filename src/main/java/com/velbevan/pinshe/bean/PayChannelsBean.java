/*
 * Holds one payment channel's name, numeric id, title and subtitle, read from JSON by fromJson.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

/**
 * 支付渠道的类
 */

public class PayChannelsBean {
    public String payChannelName;
    public int payChannelId;
    public String title;
    public String subTitle;

    public static PayChannelsBean fromJson(JSONObject jsonObject) {
        PayChannelsBean bean = new PayChannelsBean();
        bean.payChannelName = jsonObject.optString("payChannelName", "");
        // A missing payChannelId gives 0, so 0 cannot be told apart from an absent id.
        bean.payChannelId = jsonObject.optInt("payChannelId", 0);
        bean.title = jsonObject.optString("title", "");
        bean.subTitle = jsonObject.optString("subTitle", "");
        return bean;
    }
}
