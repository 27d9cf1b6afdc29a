package com.velbevan.pinshe.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson for the API's JSON replies.
 */
public class GsonUtil {
    private static final Gson GSON = new GsonBuilder().create();

    public static Gson create() {
        return GSON;
    }
}
