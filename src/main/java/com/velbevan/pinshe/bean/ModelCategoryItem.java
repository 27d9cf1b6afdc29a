/*
 * Holds a category with id, name, image and two appraisal prices, converting to and from a
 * JSONObject.
 */
package com.velbevan.pinshe.bean;

import org.json.JSONObject;

/**
 * 品类
 */

public class ModelCategoryItem {
    public String categoryId;
    public String name;
    public String image;
    public double singleAppraiserPrice;
    public double threeAppraiserPrice;

    /**
     * Package-private; returns null instead of a partial object if any put throws, for example
     * when a price is NaN or infinite, which JSON numbers cannot hold.
     */
    JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("categoryId", categoryId);
            jsonObject.put("name", name);
            jsonObject.put("image", image);
            jsonObject.put("singleAppraiserPrice", singleAppraiserPrice);
            jsonObject.put("threeAppraiserPrice", threeAppraiserPrice);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ModelCategoryItem fromJson(JSONObject jsonObject) {
        ModelCategoryItem bean = new ModelCategoryItem();
        bean.categoryId = jsonObject.optString("categoryId", "");
        bean.name = jsonObject.optString("name", "");
        bean.image = jsonObject.optString("image", "");
        // Missing prices fall back to 46.0 and 86.0; the float literals widen to double unchanged
        // because both are whole numbers.
        bean.singleAppraiserPrice = jsonObject.optDouble("singleAppraiserPrice", 46.0f);
        bean.threeAppraiserPrice = jsonObject.optDouble("threeAppraiserPrice", 86.0f);
        return bean;
    }
}
