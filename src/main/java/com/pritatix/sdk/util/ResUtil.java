/*
 * Looks up resource IDs by name and type in the host package at run time. It returns 0, or an
 * empty string, when the context, the name or the resource is missing.
 */
package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 按名称查找资源（SDK资源随游戏包打包，不能直接引用R）
 */
public class ResUtil {

    /**
     * 资源不存在时返回0
     */
    public static int getResId(Context context, String type, String name) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 字符串不存在时返回空串
     */
    public static String getString(Context context, String name) {
        int id = getResId(context, "string", name);
        // A 0 from getResId means not found, so an unknown name yields "" instead of a lookup
        // failure.
        return id == 0 ? "" : context.getString(id);
    }
}
