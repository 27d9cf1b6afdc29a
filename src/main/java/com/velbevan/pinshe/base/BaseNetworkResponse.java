/*
 * Generic server reply: message holds a status code and texts, data the typed payload; success
 * requires message code 1.
 */
package com.velbevan.pinshe.base;

public class BaseNetworkResponse<T> {
    public MessageBean message;

    public T data;

    public boolean isSuccessful() {
        return message != null && message.code == 1;
    }

    public static class MessageBean {
        public int code;
        public String codeMsg;
        public String userMsg;
    }
}
