package com.velbevan.httpmanagerv2.model;

import com.google.gson.JsonElement;

/**
 * Reply of home/recommendProductList (recommended products). No caller reads its fields, so
 * the data is kept as it came.
 */
public class RecommendProductList {
    public JsonElement data;
}
