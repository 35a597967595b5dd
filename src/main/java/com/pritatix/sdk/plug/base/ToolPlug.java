/*
 * Base for tool plugins, adding start, event report and close hooks; the defaults do nothing and
 * never call the given callable.
 */
package com.pritatix.sdk.plug.base;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.callback.Callable;

/**
 * 工具类插件（客服、截图、设备指纹等），结果通过callable返回
 */
public abstract class ToolPlug extends PlugBase {

    public void start(Context context, Callable callable, String params) {
    }

    public void eventReport(Activity activity, String key, String value, Callable<Object> callable) {
    }

    public void close() {
    }
}
