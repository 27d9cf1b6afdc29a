package com.velbevan.httpmanagerv2.model;

import com.google.gson.JsonElement;

/**
 * Reply of home/productCateList/0 (the mall's category tabs). No caller reads its fields, so
 * the data is kept as it came.
 */
public class ProductCateList {
    public JsonElement data;
}
