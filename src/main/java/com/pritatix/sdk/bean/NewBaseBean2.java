/*
 * A generic server reply whose data field is typed as T, so a deserializer can map it to an object
 * instead of a string.
 */
package com.pritatix.sdk.bean;

/**
 * 服务端通用返回，data为对象
 */
public class NewBaseBean2<T> {
    private String status;
    private T data;
    private String message;

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
