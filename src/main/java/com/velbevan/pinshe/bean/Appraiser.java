/*
 * Appraiser summary mapped by Gson; annotated fields use the JSON key equal to their own name,
 * while description and price rely on Gson's field naming.
 */
package com.velbevan.pinshe.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 鉴定师的bean
 */
public class Appraiser {
    @SerializedName("appraiserId")
    public String appraiserId;

    @SerializedName("portrait")
    public String portrait;

    public String description;
    @SerializedName("feature")
    public String feature;

    @SerializedName("identity")
    public String identity;

    @SerializedName("nickName")
    public String nickName;

    public double price;

}
