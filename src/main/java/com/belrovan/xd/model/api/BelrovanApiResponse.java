package com.belrovan.xd.model.api;

/**
 * Envelope of every server reply: code, msg and data. code 0 means the request succeeded.
 */
public class BelrovanApiResponse<T> {

    private int code;
    private String msg;
    private T data;

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
