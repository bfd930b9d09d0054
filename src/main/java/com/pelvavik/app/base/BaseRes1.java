/*
 * Generic reply envelope that Gson fills from the API's JSON; isSuccess compares status with
 * STATUS_SUCCESS, so the converter in HttpClient can turn failed replies into exceptions.
 */
package com.pelvavik.app.base;

/**
 * Reply envelope of the shop's API: {"status": 1 or 0, "msg": "...", "data": ...}.
 * status 1 means success, anything else failure (msg then carries the server's message).
 */
public class BaseRes1<T> {

    public static final int STATUS_SUCCESS = 1;

    private int status;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
