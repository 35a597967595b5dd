/*
 * Base for plugins that report key/value events; eventReport does nothing unless overridden.
 */
package com.pritatix.sdk.plug.base;

/**
 * 数据监控类插件（事件上报）
 */
public abstract class MonitorPlug extends PlugBase {

    public void eventReport(String key, String value) {
    }
}
