/*
 * Holds a response code, message and nested Data with an entry URL and a show flag. It offers
 * getters only, no setters or constructors, so whatever builds it must fill the fields.
 */
package com.pritatix.sdk.micro;

/**
 * 微社区接口返回：code 为 2000 时成功，data 含入口地址 enterUrl 或小红点状态 isShow
 */
public class MicroReturnBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String enterUrl;
        private boolean isShow;

        public String getEnterUrl() {
            return enterUrl;
        }

        public boolean isIsShow() {
            return isShow;
        }
    }
}
