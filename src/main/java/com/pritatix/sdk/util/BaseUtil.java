package com.pritatix.sdk.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BaseUtil {

    private static final String DEFAULT_TAG = "BaseUtil";

    private static final String DEFAULT_MSG = "The message is null!";

    private static Map<String, Long> records = new HashMap<>();

    //官方渠道支付 登录列表
    public static boolean isOfficial(String channelId) {
        return "110001".equals(channelId)//官方
                || "610001".equals(channelId)
                || "610002".equals(channelId)
                || "710001".equals(channelId)
                ;
    }

    //谷歌账号登录平台
    public static boolean userGpLogin(String channelId) {
        return "310001".equals(channelId)
                || "310006".equals(channelId)
                || "310012".equals(channelId)
                ;
    }

    private static boolean DEBUG;

    private static boolean inited;//是否已加载配置

    public static void configLog() {
        BaseUtil.DEBUG = "ON".equals(PropertiesUtil.getPropertiesValue(PropertiesUtil.LOG_SWITCH).toUpperCase());
        inited = true;
    }

    public static void logErrorMsg(String tag, String msg, Exception ex){
        BaseUtil.e(tag, msg, ex);
    }

    public static void logErrorMsg(String tag, String msg){
        BaseUtil.e(tag, msg);
    }

    public static void logDebugMsg(String tag, String msg, Exception ex){
        BaseUtil.d(tag, msg, ex);
    }

    public static void logDebugMsg(String tag, String msg){
        BaseUtil.d(tag, msg);
    }


    /**
     * 设置DEBUG开关（尚未加载配置时，首次打印日志会以配置文件中的内容覆盖）
     */
    public static void setDebug(boolean debug) {
        BaseUtil.DEBUG = debug;
    }

    /**
     *
     * @param type      打印类型 v:2, d:3, i:4, w:5, e:6
     * @param tag       日志标识
     * @param msg       日志内容
     * @param hasException  是否打印追踪信息
     * @param ex        如果已存在异常，由该参数传递
     */
    private static void log(int type, String tag, String msg, boolean hasException, Throwable ex) {
        if (!inited) {//尚未加载配置
            configLog();
        }
        if (!DEBUG) return;
        tag = tag == null ? DEFAULT_TAG : tag;
        msg = msg == null ? DEFAULT_MSG : msg;
        switch (type) {
            case Log.VERBOSE:
                if (hasException) {
                    Log.v(tag, msg, ex == null ? new Throwable() : ex);
                } else {
                    Log.v(tag, msg);
                }
                break;
            case Log.DEBUG:
                if (hasException) {
                    Log.d(tag, msg, ex == null ? new Throwable() : ex);
                } else {
                    Log.d(tag, msg);
                }
                break;
            case Log.INFO:
                if (hasException) {
                    Log.i(tag, msg, ex == null ? new Throwable() : ex);
                } else {
                    Log.i(tag, msg);
                }
                break;
            case Log.WARN:
                if (hasException) {
                    Log.w(tag, msg, ex == null ? new Throwable() : ex);
                } else {
                    Log.w(tag, msg);
                }
                break;
            case Log.ERROR:
            case Log.ASSERT:
                if (hasException) {
                    Log.e(tag, msg, ex == null ? new Throwable() : ex);
                } else {
                    Log.e(tag, msg);
                }
                break;
        }
    }

    //-----------------------------------------按需打印追踪信息，对应debug,info,warning,error四个级别
    public static void d(String tag, String msg, boolean trace) {
        log(Log.DEBUG, tag, msg, trace, null);
    }

    public static void i(String tag, String msg, boolean trace) {
        log(Log.INFO, tag, msg, trace, null);
    }

    public static void w(String tag, String msg, boolean trace) {
        log(Log.WARN, tag, msg, trace, null);
    }

    public static void e(String tag, String msg, boolean trace) {
        log(Log.ERROR, tag, msg, trace, null);
    }




    //-----------------------------------------常规日志打印

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, false, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, false, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, false, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, false, null);
    }

    //-----------------------------------------有Exception需求的情况下进行使用
    public static void d(String tag, String msg, Throwable ex) {
        log(Log.DEBUG, tag, msg, ex != null, ex);
    }

    public static void i(String tag, String msg, Throwable ex) {
        log(Log.INFO, tag, msg, ex != null, ex);
    }

    public static void w(String tag, String msg, Throwable ex) {
        log(Log.WARN, tag, msg, ex != null, ex);
    }
    public static void e(String tag, String msg, Throwable ex) {
        log(Log.ERROR, tag, msg, ex != null, ex);
    }


    /**
     * 是否快速点击（同一调用位置1秒内重复调用）
     */
    public static boolean isFastClick() {
        try {
            if (records.size() > 1000) records.clear();
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            String key = (caller.getFileName() + caller.getLineNumber());
            Long last = records.get(key);
            long current_time = System.currentTimeMillis();
            records.put(key, current_time);

            long interval = current_time - (last == null ? 0 : last);
            if (0 < interval && interval < 1000) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
