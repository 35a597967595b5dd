package com.pritatix.sdk.util;

import android.content.Context;

public class PreferencesUtil {

    /**
     * 保存一个字符串到指定的偏好文件
     */
    public static void savePreferences(Context context, String fileName, String key, String value) {
        SharedPreferencesUtil.put(context, fileName, key, value);
    }
}
