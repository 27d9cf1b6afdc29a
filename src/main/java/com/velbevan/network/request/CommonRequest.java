package com.velbevan.network.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the OkHttp requests of the mall API.
 */
public class CommonRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A GET of the url; params (may be null) are added to its query, URL-encoded.
     */
    public static Request createGetRequest(String url, RequestParams params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(builder.build()).get().build();
    }

    /**
     * A POST of the JSON text to the url.
     */
    public static Request createPostJsonRequest(String url, String json) {
        return new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
    }
}
