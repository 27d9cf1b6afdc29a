package com.velbevan.pinshe.bean;

import org.json.JSONObject;

public class FakeChannel {
    public String name;
    public double value;

    /**
     * Reads a JSONObject into a new FakeChannel. A missing value gives 0.
     */
    public static FakeChannel fromJson(JSONObject jsonObject) {
        FakeChannel bean = new FakeChannel();
        bean.name = jsonObject.optString("name", "");
        bean.value = jsonObject.optDouble("value", 0);
        return bean;
    }
}
