/*
 * Gson target of the deposit-config reply. Its DataBean holds a description text, a list of price
 * options and a list of pay channels. Every field is filled by Gson and only read through getters,
 * except the preferential price, which callers may overwrite.
 */
package com.velbevan.pinshe.bean;

import com.velbevan.pinshe.base.BaseNetworkResponse;

import java.util.List;

/**
 * Reply of findDepositConfig: the VIP offer, its prices and the pay channels.
 */
public class PaymentBean extends BaseNetworkResponse<PaymentBean.DataBean> {

    public static class DataBean {
        private String vantageDesc;
        /**
         * Either list is null when the reply leaves it out, since Gson does not create empty lists
         * for missing fields.
         */
        private List<PriceConfigsBean> priceConfigs;
        private List<PayChannelsBean> payChannels;

        public String getVantageDesc() {
            return vantageDesc;
        }

        public List<PriceConfigsBean> getPriceConfigs() {
            return priceConfigs;
        }

        public List<PayChannelsBean> getPayChannels() {
            return payChannels;
        }

        /**
         * One price option. Prices stay strings exactly as the reply sends them, so any arithmetic
         * on them needs parsing first.
         */
        public static class PriceConfigsBean {
            private String productId;
            private String name;
            private String price;
            private String preferentialPrice;
            /**
             * Stays 0 when the reply has no expireDays.
             */
            private int expireDays;
            private String topBackgroundDesc;
            private String goldBackgroundDesc;
            private String redBackgroundDesc;

            public String getProductId() {
                return productId;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getPreferentialPrice() {
                return preferentialPrice;
            }

            /**
             * The only setter in this model, letting a caller replace the preferential price after
             * parsing.
             */
            public void setPreferentialPrice(String preferentialPrice) {
                this.preferentialPrice = preferentialPrice;
            }

            public int getExpireDays() {
                return expireDays;
            }

            public String getTopBackgroundDesc() {
                return topBackgroundDesc;
            }

            public String getGoldBackgroundDesc() {
                return goldBackgroundDesc;
            }

            public String getRedBackgroundDesc() {
                return redBackgroundDesc;
            }
        }

        /**
         * One payment option: a channel name plus the title and subtitle texts shown for it.
         */
        public static class PayChannelsBean {
            private String payChannelName;
            private String title;
            private String subTitle;

            public String getPayChannelName() {
                return payChannelName;
            }

            public String getTitle() {
                return title;
            }

            public String getSubTitle() {
                return subTitle;
            }
        }
    }
}
