/*
 * Posts event logs and ad event logs to the log monitor server. Both build a parameter map and add
 * gameCode, channel, a createDate and an MD5 sign of the game, a constant and that date. They send
 * it as params=<JSON> asynchronously and only log the reply.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏事件日志与广告事件上报到日志监控服务
 */
public class ExceptionReportUtil {
    private static final String EVENT_LOG_URL = "/api/log_report!eventLog.action";
    private static final String AD_LOG_URL = "/api/log_report!adEventLog.action";

    /**
     * @param encode 为true时value加密后上报
     */
    public static void eventLog(Context context, boolean encode, String key, String value, String game, String channelNo) {
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        // When encoding, an empty or null value is sent as "" and encode is "1".
        params.put("value", encode ? AesUtil.aesEncrypt(value) : value);
        params.put("encode", encode ? "1" : "0");
        params.put("clientVer", ApkUtil.getVersionName(context));
        report(EVENT_LOG_URL, params, game, channelNo);
    }

    public static void doReportAdLog(Map<String, String> map) {
        // Copied so the fields added in report never change the caller's map.
        Map<String, String> params = new HashMap<>(map);
        // Game and channel come from the properties file instead of from the caller.
        report(AD_LOG_URL, params, PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME),
                PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
    }

    private static void report(final String path, Map<String, String> params, String game, String channelNo) {
        String createDate = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        params.put("gameCode", game);
        params.put("channel", channelNo);
        params.put("createDate", createDate);
        // The same createDate string goes into both the field and the sign, so the two can never
        // differ by a clock tick.
        params.put("sign", MD5Util.getMD5(game + SdkConstant.G_2 + createDate));
        String url = SdkConfigManager.getInstanse().getLogmonitorUrl() + path;
        HttpUtils.asyncPost(url, "params=" + ObjectUtil.toJson(params), new Callable<String>() {
            @Override
            public void call(String result) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, path + " report result: " + result);
            }
        });
    }
}
