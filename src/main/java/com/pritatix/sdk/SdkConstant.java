/*
 * Holds public static final constants: a signature salt string and two name lists.
 */
package com.pritatix.sdk;

public class SdkConstant {
    /**
     * 日志监控、设备号与违规应用上报的签名盐
     */
    public static final String G_2 = "aam#lm@2";

    /**
     * 通过日志监控方式读取mac地址的游戏
     */
    public static final String[] NEW_MAC_GAMES = new String[]{};

    /**
     * 激活上报时需要带上版本号的监控插件
     */
    public static final String[] MONITOR_PLUGS = new String[]{"LogMonitor", "TouTiao", "LtAdjust", "GoogleAnalytics", "AppsflyerLog"};
}
