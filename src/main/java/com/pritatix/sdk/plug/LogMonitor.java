/*
 * Sends a one-time activation report for the installed game to the log-monitor server. init reads
 * the game and channel properties and calls doActivate, which checks a SharedPreferences flag so
 * that a report is started only while the flag is still at its default. activateLog builds signed
 * device parameters via getSDKParams, adds media and client version, serializes them to JSON and
 * passes them to doReport. doReport posts on a shared cached thread pool and re-posts after each
 * non-success status, spending the static TIMES_PUSH counter as its retry budget.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LogMonitor extends PlugBase {
    /** 激活上报接口 **/
    public static final String LOG_MONITOR_ACTIVATE = "/api/mg_log!addMgActivateLog.action";

    private String mGame;
    private String mChannelNo;
    /**
     * Created lazily by the first doReport call; with zero core threads and a SynchronousQueue,
     * each task runs on an idle thread or a new one, and idle threads end after 60 seconds.
     */
    private static ThreadPoolExecutor mExecutor;
    /**
     * Retry budget shared by all reports; activateLog resets it to 3 and the response callback
     * decrements it on every non-success status.
     */
    private static int TIMES_PUSH = 3;

    @Override
    public void init(Context context) {
        super.init(context);
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        // mGame and mChannelNo must be assigned before this call because doActivate passes them to
        // activateLog.
        doActivate(context);
    }

    public void doActivate(Context context) {
        // Flag values: 0 (the default when absent) means never attempted, 1 means an attempt was
        // started, 2 means success or retries exhausted.
        int activate_reported_type = (int)SharedPreferencesUtil.get(context, "activate_report_file", "activate_reported_type", 0);
        if (activate_reported_type == 0) {
            // Written before sending, so a blank response, a thrown exception or a process exit
            // leaves the flag at 1 and later launches never report again.
            SharedPreferencesUtil.put(context, "activate_report_file", "activate_reported_type", 1);//表示开始上报
            activateLog(context, mGame, mChannelNo);
        }
    }

    public void activateLog(Context context, String game, String channelNo) {
        TIMES_PUSH = 3;
        // The game name serves as both the signed game and gameCode; null means parameter building
        // threw, so nothing is sent and the flag stays at 1.
        Map params = getSDKParams(context, game, game, channelNo);
        if (params == null) {
            return;
        }
        String media = PropertiesUtil.getPropertiesValue("media");
        // Falls back to the channelType property when media is missing or empty.
        if (media == null || "".equals(media)) {
            media = PropertiesUtil.getPropertiesValue("channelType");
        }
        params.put("media", media);
        params.put("clientVer", ApkUtil.getVersionName(context));
        Gson gson = new Gson();
        final String paramsJson = gson.toJson(params);
        // Endpoint is the configured log-monitor base URL plus the activation path.
        final String url = SdkConfigManager.getInstanse().getLogmonitorUrl() + LogMonitor.LOG_MONITOR_ACTIVATE;
        doReport(context, url, paramsJson, game);
    }

    private static void doReport(final Context context, final String url, final String params, final String game) {
        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor param = " + params);
                // Body is form-encoded as params=<json>, and the result arrives in the callback.
                HttpUtils.asyncPost(url, "params=" + params, new Callable<String>() {
                    @Override
                    public void call(String result) {

                        // A blank result or the HTTP helper's poor-network message ends the
                        // attempt with no retry and no flag change.
                        if (PreCheck.isAnyBlank(result) || result.contains("您当前网络不佳，请稍后再试")) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report result is null ! ");
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            if ("success".equals(status)) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report success");
                                SharedPreferencesUtil.put(context, "activate_report_file", "activate_reported_type", 2);//表示上报成功
                            } else {
                                // Post-decrement trace from 3: failures see 3, 2, 1 (retrying each
                                // time) and then 0, which gives up, so at most one send plus three
                                // retries.
                                if (TIMES_PUSH-- < 1) {
                                    String message = jsonObject.getString("message");
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report fail " + message);
                                    SharedPreferencesUtil.put(context, "activate_report_file", "activate_reported_type", 2);//表示上报失败
                                } else {
                                    // Each retry is a new task on the pool rather than a loop on
                                    // the callback thread.
                                    doReport(context, url, params, game);
                                }
                            }
                        } catch (Exception e) {
                            // A parse error or a missing status or message field ends the attempt
                            // silently, leaving the flag at 1.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private static Map getSDKParams(Context context, String game, String gameCode, String channelNo) {

        try {
            Map<String, Object> params = new HashMap<String, Object>();
            Date date = new Date();
            String dateStr = DateUtil.getTimeFormat(date, "yyyy-MM-dd HH:mm:ss");
            // Signature is MD5 of game, SdkConstant.G_2 and the same timestamp sent as createDate,
            // so both fields must come from this one dateStr.
            String sign = MD5Util.getMD5(game + SdkConstant.G_2 + dateStr);
            params.put("gameType", 1);
            params.put("gameCode", gameCode);
            params.put("sign", sign);// 游戏、秘钥与时间戳拼接后经过md5的值
            params.put("createDate", dateStr);// 时间戳
            params.put("channel", channelNo);
            params.put("osVer", AesUtil.aesEncrypt(PhoneUtil.getOsVersion()));// 系统版本
            params.put("terminInfo", AesUtil.aesEncrypt(PhoneUtil.getDeviceMODEL()));// 手机型号
            String imei;
            String mac;
            // Game code "wd" uses its own IMEI and WiFi-derived MAC; codes in NEW_MAC_GAMES use
            // getLogmonitorMac; all others use getMac.
            if ("wd".equals(gameCode)) {
                imei = PhoneUtil.getWdImei(context);
                mac = PhoneUtil.getLocalMacAddressFromWifiInfo(context);
            } else {
                imei = PhoneUtil.getImei(context);// IMEI
                if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(gameCode)) {
                    mac = PhoneUtil.getLogmonitorMac();
                } else {
                    mac = PhoneUtil.getMac(context);// MAC
                }
            }
            params.put("imei", AesUtil.aesEncrypt(imei));
            params.put("mac", AesUtil.aesEncrypt(mac));
            Map extend = new HashMap();
            //封装插件信息
            StringBuffer plugsStr = new StringBuffer();
            String[] plugs = PropertiesUtil.getPropertiesValues("plugs",",");
            if (plugs != null) {
                for (String plug : plugs) {
                    // Only plugins listed in MONITOR_PLUGS are included, each as name_value plus a
                    // full-width comma; with plugs "a,b", only "a" monitored and property a=1, the
                    // text becomes "a_1，".
                    if (Arrays.asList(SdkConstant.MONITOR_PLUGS).contains(plug)) {
                        plugsStr.append(plug + "_" + PropertiesUtil.getPropertiesValue(plug) + "，");
                    }
                }
                String plug = plugsStr.toString();
                if (!TextUtils.isEmpty(plug)) {
                    // Removes the trailing separator, so "a_1，" becomes "a_1".
                    plug = plug.substring(0, plug.length() - 1);
                    extend.put("plug", plug);
                }
            }

            extend.put("oaid", AesUtil.aesEncrypt(SdkConfigManager.getInstanse().getOaid()));// oaid
            extend.put("encode", "1");
            extend.put("androidId",AesUtil.aesEncrypt(PhoneUtil.getAndroidId(context)));
            String sdkVersionName = PropertiesUtil.getPropertiesValue("sdkVersionName");
            extend.put("sdkVer", sdkVersionName);
            // extend is sent as a nested JSON string inside params, not as an object.
            params.put("extend", JsonUtil.getInstance().toJson(extend));
            return params;
        } catch (Exception e) {
            // Any exception, such as from encryption, yields null, which activateLog treats as
            // nothing to send.
            e.printStackTrace();

            return null;
        }
    }
}
