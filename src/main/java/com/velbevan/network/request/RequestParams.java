/*
 * Collects the query parameters that CommonRequest.createGetRequest appends to a GET URL.
 */
package com.velbevan.network.request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Query parameters of a request, sent URL-encoded.
 */
public class RequestParams {
    public final ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<>();

    public RequestParams() {
    }

    public RequestParams(Map<String, String> source) {
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * ConcurrentHashMap throws on null keys or values, so such pairs are skipped here and in the
     * copying constructor.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }
}
