/*
 * Holds a generic server reply in which status, data and message are all kept as plain strings.
 */
package com.pritatix.sdk.bean;

/**
 * 服务端通用返回
 */
public class BaseBean {
    private String status;
    private String data;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
