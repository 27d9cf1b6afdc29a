package com.velbevan.httpmanagerv2;

import com.velbevan.network.listener.DisposeDataHandle;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The mall API's OkHttp client: sends a request on OkHttp's threads and lets the handle parse
 * the reply.
 */
public class ShoppingOkHttpClient {
    private static final int TIME_OUT = 30;

    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();

    public static Call get(Request request, DisposeDataHandle handle) {
        return send(request, handle);
    }

    public static Call post(Request request, DisposeDataHandle handle) {
        return send(request, handle);
    }

    private static Call send(Request request, DisposeDataHandle handle) {
        Call call = sClient.newCall(request);
        call.enqueue(handle);
        return call;
    }
}
