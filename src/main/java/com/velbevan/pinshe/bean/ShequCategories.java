/*
 * Gson-mapped category with per-tier appraiser prices; the prices are boxed Double, so a key
 * missing from the JSON leaves that price null rather than 0.
 */
package com.velbevan.pinshe.bean;

import com.google.gson.annotations.SerializedName;

public class ShequCategories {
    @SerializedName("image")
    public String image;
    @SerializedName("name")
    public String name;
    @SerializedName("categoryId")
    public String categoryId;
    @SerializedName("singleAppraiserPrice")
    public Double singleAppraiserPrice;
    @SerializedName("majorAppraiserPrice")
    public Double majorAppraiserPrice;
    @SerializedName("threeAppraiserPrice")
    public Double threeAppraiserPrice;
}
