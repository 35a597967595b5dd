package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson封装：未声明类型的数字中，整数保持为Long，不会变成Double（如appId、isNeedCheck）
 */
public class JsonUtil {
    private final Gson mGson = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    private static class JsonUtilHolder {
        private static final JsonUtil INSTANCE = new JsonUtil();
    }

    public static JsonUtil getInstance() {
        return JsonUtilHolder.INSTANCE;
    }

    /**
     * 解析JSON对象，null或非法内容返回null
     */
    public static Map<String, Object> fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return getInstance().mGson.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }
}
