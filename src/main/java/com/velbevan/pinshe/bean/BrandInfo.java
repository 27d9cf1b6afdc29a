/*
 * Holds a brand's id, name, logo and official site read from JSON, each defaulting to an empty
 * string.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

/**
 * 品牌
 */
public class BrandInfo {

    public String brandId;
    public String name;
    public String logo;
    public String officialSite;

    /**
     * Not read from JSON by fromJson, so it stays null until assigned.
     */
    public String mSortLetters;

    public static BrandInfo fromJson(JSONObject jsonObject) {
        BrandInfo bean = new BrandInfo();
        bean.brandId = jsonObject.optString("brandId", "");
        bean.name = jsonObject.optString("name", "");
        bean.logo = jsonObject.optString("logo", "");
        bean.officialSite = jsonObject.optString("officialSite", "");
        return bean;
    }
}
