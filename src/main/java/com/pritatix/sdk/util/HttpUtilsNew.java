package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;

import java.util.Map;

public class HttpUtilsNew {

    /**
     * 以JSON请求体提交，回调在UI线程；失败时回调含网络不佳提示的文本，不会为null
     */
    public static void asyncPostJson(final String url, final Map<String, String> params, final Callable<String> callable) {
        final String body = new Gson().toJson(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.callBack(callable, HttpUtils.request("POST", url, "application/json; charset=UTF-8", body));
            }
        }).start();
    }
}
