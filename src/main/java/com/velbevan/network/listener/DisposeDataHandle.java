/*
 * Runs as the OkHttp callback of a request, on an OkHttp worker thread. It reads the whole reply
 * body, sorts failures into OkHttpException codes, parses a good body with one shared Gson and
 * posts the outcome to the main thread through a Handler. A null target class skips parsing and
 * delivers the raw body text.
 */
package com.velbevan.network.listener;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velbevan.network.exception.OkHttpException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The OkHttp callback of a mall request: parses the reply body into the given class with Gson
 * and hands the result, or an OkHttpException, to the listener on the main thread.
 */
public class DisposeDataHandle implements Callback {
    /**
     * Gson instances are thread-safe, so one serves every handler.
     */
    private static final Gson GSON = new Gson();

    private final DisposeDataListener mListener;
    private final Class<?> mClass;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        mListener = listener;
        mClass = clazz;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Connection-level failures become NETWORK_ERROR carrying the IOException message.
        deliver(false, new OkHttpException(OkHttpException.NETWORK_ERROR, e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        String body;
        // try-with-resources closes the body even when reading it fails.
        try (ResponseBody responseBody = response.body()) {
            body = responseBody == null ? "" : responseBody.string();
        } catch (IOException e) {
            deliver(false, new OkHttpException(OkHttpException.NETWORK_ERROR, e.getMessage()));
            return;
        }
        // A non-2xx status or an empty body is OTHER_ERROR; e.g. a 200 with no body gives "http
        // 200".
        if (!response.isSuccessful() || TextUtils.isEmpty(body)) {
            deliver(false, new OkHttpException(OkHttpException.OTHER_ERROR, "http " + response.code()));
            return;
        }
        if (mClass == null) {
            deliver(true, body);
            return;
        }
        try {
            Object result = GSON.fromJson(body, mClass);
            // Gson returns null for a body such as the JSON literal null; that is reported as
            // JSON_ERROR with the body as its message.
            if (result == null) {
                deliver(false, new OkHttpException(OkHttpException.JSON_ERROR, body));
            } else {
                deliver(true, result);
            }
        } catch (Exception e) {
            deliver(false, new OkHttpException(OkHttpException.JSON_ERROR, e.getMessage()));
        }
    }

    private void deliver(final boolean success, final Object obj) {
        // Without a listener the result is dropped, though parsing has already run.
        if (mListener == null) {
            return;
        }
        // Posting keeps listener calls on the main thread, in the order they were delivered.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    mListener.onSuccess(obj);
                } else {
                    mListener.onFailure(obj);
                }
            }
        });
    }
}
