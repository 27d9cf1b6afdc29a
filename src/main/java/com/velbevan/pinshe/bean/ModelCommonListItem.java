/*
 * Holds one list entry (article fields, price data, labels and publisher data) and converts it to
 * and from a JSONObject. String fields start as "" so a freshly constructed item has no null text,
 * and fromJson replaces them with parsed values or the same "" fallback. toJsonObject writes
 * labels as an array, empty when the list is null, while fromJson turns an empty array back into
 * null.
 */
package com.velbevan.pinshe.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每一个条目，那条数据的model类
 */
public class ModelCommonListItem {
    public String articleId = "";
    public String title = "";
    public String content = "";
    public boolean isSystem;
    public String feasibleCount = "";
    public String readCount = "";
    public String icon = "";
    public String chargeType = "";
    public String articleType = "";
    public double price;
    public double vipPrice;
    /**
     * Null when the JSON has no labels or an empty array; iterate only after a null check.
     */
    public ArrayList<ListItemTag> labels;

    public String id = "";
    public String publisherId = "";
    public boolean isPaidAttention = false;
    public String publisherNickName = "";
    public String publisherPortrait = "";
    public String publisherProfile = "";
    /**
     * Both times are longs and default to 0 when their keys are missing.
     */
    public long collectedTime;  //收藏时间
    public long publishTime;  //发布时间

    public static ModelCommonListItem fromJson(JSONObject jsonObject) {
        ModelCommonListItem bean = new ModelCommonListItem();
        bean.articleId = jsonObject.optString("articleId", "");
        bean.title = jsonObject.optString("title", "");
        bean.content = jsonObject.optString("content", "");
        // A missing isSystem key counts as true, the opposite of isPaidAttention, which defaults
        // to false.
        bean.isSystem = jsonObject.optBoolean("isSystem", true);
        bean.feasibleCount = jsonObject.optString("feasibleCount", "");
        bean.readCount = jsonObject.optString("readCount", "");
        bean.icon = jsonObject.optString("icon", "");
        bean.chargeType = jsonObject.optString("chargeType", "");
        bean.articleType = jsonObject.optString("articleType", "");
        bean.price = jsonObject.optDouble("price", 0.0f);
        bean.vipPrice = jsonObject.optDouble("vipPrice", 0.0f);

        JSONArray array = jsonObject.optJSONArray("labels");
        if (array != null && array.length() > 0) {
            bean.labels = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Non-object elements come back as null from optJSONObject and are passed on as
                // such.
                JSONObject object = array.optJSONObject(i);
                ListItemTag tag = ListItemTag.fromJson(object);
                bean.labels.add(tag);
            }
        }
        bean.id = jsonObject.optString("id", "");
        bean.publisherId = jsonObject.optString("publisherId", "");
        bean.isPaidAttention = jsonObject.optBoolean("isPaidAttention", false);
        bean.publisherNickName = jsonObject.optString("publisherNickName", "");
        bean.publisherPortrait = jsonObject.optString("publisherPortrait", "");
        bean.publisherProfile = jsonObject.optString("publisherProfile", "");
        bean.collectedTime = jsonObject.optLong("collectedTime", 0);
        bean.publishTime = jsonObject.optLong("publishTime", 0);
        return bean;
    }

    /**
     * Builds a new JSONObject from the current fields; on a JSONException the keys written so far
     * are kept and the object is still returned.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("articleId", articleId);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("isSystem", isSystem);
            jsonObject.put("feasibleCount", feasibleCount);
            jsonObject.put("readCount", readCount);
            jsonObject.put("icon", icon);
            jsonObject.put("chargeType", chargeType);
            jsonObject.put("articleType", articleType);
            // put throws for a NaN or infinite price, which stops filling at this point.
            jsonObject.put("price", price);
            jsonObject.put("vipPrice", vipPrice);

            JSONArray tagArray = new JSONArray();
            if (labels != null && labels.size() > 0) {
                for (int i = 0; i < labels.size(); i++) {
                    // Each tag serializes itself through ListItemTag.toJsonObject, keeping list
                    // order.
                    tagArray.put(labels.get(i).toJsonObject());
                }
            }
            // Written even when labels is null, so readers always find a labels array.
            jsonObject.put("labels", tagArray);

            // A string field set to null is dropped from the output, since put removes the key for
            // a null value.
            jsonObject.put("publisherId", publisherId);
            jsonObject.put("isPaidAttention", isPaidAttention);
            jsonObject.put("publisherNickName", publisherNickName);
            jsonObject.put("publisherPortrait", publisherPortrait);
            jsonObject.put("publisherProfile", publisherProfile);
            jsonObject.put("collectedTime", collectedTime);
            jsonObject.put("publishTime", publishTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
