/*
 * Holds a brand with its required and optional photo specs, and converts it to and from JSON text.
 * fromJson leaves a list null when its array is absent or empty, while toJson always writes both
 * arrays, empty if the list is null, so a round trip keeps null lists null. Neither method reads
 * or writes mSortLetters.
 */
package com.velbevan.pinshe.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌详情
 */
public class BrandByCategoryInfo {

    public String brandId;
    public String brandName;
    public List<SeriesImage> necessaryImages;
    public List<SeriesImage> optionalImages;

    public String mSortLetters;

    public static BrandByCategoryInfo fromJson(JSONObject jsonObject) {
        BrandByCategoryInfo bean = new BrandByCategoryInfo();
        bean.brandId = jsonObject.optString("brandId", "");
        bean.brandName = jsonObject.optString("brandName", "");

        JSONArray array = jsonObject.optJSONArray("necessaryImages");
        if (array != null && array.length() > 0) {
            bean.necessaryImages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Element objects go to SeriesImage.fromJson; a non-object element reaches it as
                // null from optJSONObject.
                SeriesImage seriesImage = SeriesImage.fromJson(object);
                bean.necessaryImages.add(seriesImage);
            }
        }
        array = jsonObject.optJSONArray("optionalImages");
        if (array != null && array.length() > 0) {
            bean.optionalImages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                SeriesImage seriesImage = SeriesImage.fromJson(object);
                bean.optionalImages.add(seriesImage);
            }
        }
        return bean;
    }

    /**
     * Returns the JSON text, or null if a JSONException is thrown while building it. A null
     * brandId or brandName drops that key, since put with a null value removes the mapping.
     */
    public static String toJson(BrandByCategoryInfo bean) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brandId", bean.brandId);
            jsonObject.put("brandName", bean.brandName);
            JSONArray necessaryArray = new JSONArray();
            if (bean.necessaryImages != null && bean.necessaryImages.size() > 0) {
                for (int i = 0; i < bean.necessaryImages.size(); i++) {
                    // Each SeriesImage becomes a JSONObject through SeriesImage.toJson, keeping
                    // list order.
                    JSONObject seriesObject = SeriesImage.toJson(bean.necessaryImages.get(i));
                    necessaryArray.put(seriesObject);
                }
            }
            // Written even when empty, so the output always has a necessaryImages array.
            jsonObject.put("necessaryImages", necessaryArray);
            JSONArray optionalArray = new JSONArray();
            if (bean.optionalImages != null && bean.optionalImages.size() > 0) {
                for (int i = 0; i < bean.optionalImages.size(); i++) {
                    JSONObject seriesObject = SeriesImage.toJson(bean.optionalImages.get(i));
                    optionalArray.put(seriesObject);
                }
            }
            jsonObject.put("optionalImages", optionalArray);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
