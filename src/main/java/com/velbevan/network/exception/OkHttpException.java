package com.velbevan.network.exception;

/**
 * Why a mall request failed: getEcode() is NETWORK_ERROR (-1), JSON_ERROR (-2: the reply is no
 * JSON of the expected shape) or OTHER_ERROR (-3: an HTTP error or an empty reply).
 */
public class OkHttpException extends Exception {
    public static final int NETWORK_ERROR = -1;
    public static final int JSON_ERROR = -2;
    public static final int OTHER_ERROR = -3;

    private final int ecode;
    private final Object emsg;

    public OkHttpException(int ecode, Object emsg) {
        super(String.valueOf(emsg));
        this.ecode = ecode;
        this.emsg = emsg;
    }

    public int getEcode() {
        return ecode;
    }

    public Object getEmsg() {
        return emsg;
    }

    @Override
    public String toString() {
        return "OkHttpException{ecode=" + ecode + ", emsg=" + emsg + "}";
    }
}
