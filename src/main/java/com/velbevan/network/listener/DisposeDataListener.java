package com.velbevan.network.listener;

/**
 * Result of a mall request, called on the main thread.
 */
public interface DisposeDataListener {
    /** The reply parsed into the class the request was given. */
    void onSuccess(Object responseObj);

    /** An OkHttpException telling why the request failed. */
    void onFailure(Object reasonObj);
}
