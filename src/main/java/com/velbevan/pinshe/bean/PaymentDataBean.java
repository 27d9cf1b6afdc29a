/*
 * Turns a payment response JSON object into a PaymentDataBean, reading the trade number, server
 * time and pay flag with defaults and handing each nested order-info object to its own fromJson. A
 * nested object that is absent or not a JSON object leaves the matching field null, so callers
 * must check before use.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

public class PaymentDataBean {
    public String tradeNo;
    public long currentTime;
    public boolean needToPay;
    public OrderInfoForWeChat orderInfoForWeChat;
    public OrderInfoForAlipay orderInfoForAlipay;

    public static PaymentDataBean fromJson(JSONObject json) {
        PaymentDataBean paymentDataBean = new PaymentDataBean();
        paymentDataBean.tradeNo = json.optString("tradeNo", "");
        // currentTime falls back to 0 when the key is missing or not numeric.
        paymentDataBean.currentTime = json.optLong("currentTime", 0);
        paymentDataBean.needToPay = json.optBoolean("needToPay", false);

        JSONObject jsonOfInfoForWeChat = json.optJSONObject("orderInfoForWeChat");
        JSONObject jsonOfInfoForAlipay = json.optJSONObject("orderInfoForAlipay");

        // optJSONObject returns null both for a missing key and for a value of another type, so
        // either case ends here with a null field.
        if (null != jsonOfInfoForWeChat) {
            paymentDataBean.orderInfoForWeChat = OrderInfoForWeChat.fromJson(jsonOfInfoForWeChat);
        } else {
            paymentDataBean.orderInfoForWeChat = null;
        }

        if (null != jsonOfInfoForAlipay) {
            paymentDataBean.orderInfoForAlipay = OrderInfoForAlipay.fromJson(jsonOfInfoForAlipay);
        } else {
            paymentDataBean.orderInfoForAlipay = null;
        }

        return paymentDataBean;
    }


    public static class OrderInfoForWeChat {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String packageMsg;
        public String noncestr;
        /**
         * timestamp is kept as text and not parsed, so a value such as 1700 stays the string it
         * arrived as.
         */
        public String timestamp;
        public String sign;

        public static OrderInfoForWeChat fromJson(JSONObject json) {
            OrderInfoForWeChat orderInfoForWeChat = new OrderInfoForWeChat();
            // Each of the seven keys falls back to an empty string, so no field is null after this
            // call.
            orderInfoForWeChat.appid = json.optString("appid", "");
            orderInfoForWeChat.partnerid = json.optString("partnerid", "");
            orderInfoForWeChat.prepayid = json.optString("prepayid", "");
            orderInfoForWeChat.packageMsg = json.optString("packageMsg", "");
            orderInfoForWeChat.noncestr = json.optString("noncestr", "");
            orderInfoForWeChat.timestamp = json.optString("timestamp", "");
            orderInfoForWeChat.sign = json.optString("sign", "");

            return orderInfoForWeChat;
        }
    }

    public static class OrderInfoForAlipay {

        public static OrderInfoForAlipay fromJson(JSONObject json) {
            OrderInfoForAlipay orderInfoForAlipay = new OrderInfoForAlipay();
            return orderInfoForAlipay;
        }
    }

}
