/*
 * Obtains a device id from the NeDevice tool plugin and the log-monitor server, caching one id per
 * calendar day in SharedPreferences. getDyDevice first looks for today's entry in the cached
 * date-to-id JSON; on a miss it starts the plugin, whose JSON reply carries a code and msg. Code
 * "1" yields a token that getDeviceId signs and posts; the server's deviceId goes to the caller
 * and becomes the only cache entry. Failure paths report an empty string rather than null.
 * setDyDeviceId stores the outcome in the singleton field that getYdDeviceId returns.
 */
package com.pritatix.sdk.plug;

import android.content.Context;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.bean.NewBaseBean2;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NeDeviceSdkHelper {

    private static final String TAG = "com.pritatix.sdk.NeDevice";
    private static final String DATE_DEVICE_KEY = "date_device_key";
    private static final String GET_YIDUN_DEVICE_URL = "/yidun_device_log/report";
    /**
     * Stays empty until the setDyDeviceId callback runs, and may hold "" after a failed lookup.
     */
    private String mYdDeviceId = "";//网易盾设备id
    /**
     * Static and reassigned on every cache miss.
     */
    private static ToolPlug neDevice;

    /**
     * Holder idiom: the instance is built on the first getInstanse call, with thread safety from
     * class initialization.
     */
    private static class NeDeviceSdkHolder {
        private static final NeDeviceSdkHelper INSTANCE = new NeDeviceSdkHelper();
    }

    public static NeDeviceSdkHelper getInstanse() {
        return NeDeviceSdkHelper.NeDeviceSdkHolder.INSTANCE;
    }

    public void setDyDeviceId(final Context context) {
        NeDeviceSdkHelper.getInstanse().getDyDevice(context, new Callable() {
            @Override
            public void call(Object result) {
                String deviceId = String.valueOf(result);
                BaseUtil.logDebugMsg(TAG, "初始化设置易盾deviceid：" + deviceId);
                // An empty result after a failure overwrites any previously stored id.
                NeDeviceSdkHelper.this.setYdDeviceId(deviceId);
            }
        });
    }

    public void getDyDevice(final Context context, final Callable callback) {
        try {
            // The cache holds a JSON object mapping a compact date string to a device id.
            final String dateDeviceJson = String.valueOf(SharedPreferencesUtil.get(context, DATE_DEVICE_KEY, ""));
            BaseUtil.logDebugMsg(TAG, "获取易盾设备id缓存数据：" + dateDeviceJson);
            if (!PreCheck.isAnyBlankOrNull(dateDeviceJson)) {
                String currentDateStr = DateUtil.getDateStrCompact(new Date());
                Map dateDeviceMap = new Gson().fromJson(dateDeviceJson, Map.class);
                // Entries for other dates are ignored, so a cache written yesterday misses today
                // and the id is fetched again once per day.
                String deviceId = (String) dateDeviceMap.get(currentDateStr);
                if (!PreCheck.isAnyBlankOrNull(deviceId)) {
                    //说明缓存有当前时间的设备id
                    BaseUtil.logDebugMsg(TAG, "取缓存的易盾设备id：" + deviceId);
                    callback.call(deviceId);
                    return;
                }
            }
            neDevice = PlugManager.getInstance().getToolPlug("NeDevice", context);
            if (neDevice == null) {
                BaseUtil.logDebugMsg(TAG, "未配置易盾指纹插件");
                callback.call("");
                return;
            }
            // The plugin is started with an empty string as its third argument.
            neDevice.start(context, new Callable<Object>() {
                @Override
                public void call(Object result) {
                    try {
                        String strResult = String.valueOf(result);
                        Map map = JsonUtil.getInstance().fromJson(strResult, Map.class);
                        String code = (String) map.get("code");
                        // Expects a reply like {"code":"1","msg":token}; any other code, or a
                        // reply that fails to parse, reports "".
                        if ("1".equals(code)) {
                            String token = (String) map.get("msg");
                            BaseUtil.logDebugMsg(TAG, "易盾指纹插件获取的token为：" + token);
                            NeDeviceSdkHelper.this.getDeviceId(context, token, callback);
                        } else {
                            callback.call("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.call("");
                    }
                }
            }, "");
        } catch (Exception e) {
            e.printStackTrace();
            callback.call("");
        }
    }

    private void getDeviceId(final Context context, final String token, final Callable callable) {
        Map params = new HashMap();
        // Sign is the lowercase MD5 of the raw token plus G_2, while the token itself is sent
        // after AesUtil.transStr.
        String sign = MD5Util.getMD5(token + SdkConstant.G_2).toLowerCase();
        params.put("token", AesUtil.transStr(token));
        params.put("sign", sign);
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLogmonitorUrl() + GET_YIDUN_DEVICE_URL,
                params, new Callable<String>() {
                    @Override
                    public void call(String param) {
                        try {
                            // A null response throws here and is handled by the catch, which
                            // reports "".
                            if (param.contains("您当前网络不佳，请稍后再试")) {
                                //说明本地网络环境不佳,直接返回空
                                BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id超时");
                                callable.call("");
                                return;
                            }
                            NewBaseBean2<Map> baseBean = JsonUtil.getInstance().fromJson(param, NewBaseBean2.class);
                            if (baseBean == null) {
                                BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id解析数据失败");
                                callable.call("");
                                return;
                            }
                            // Only status "success" reads data; any other status logs the server
                            // message and reports "".
                            if ("success".equals(baseBean.getStatus())) {
                                Map data = baseBean.getData();
                                String ydDeviceId = String.valueOf(data.get("deviceId"));
                                if (PreCheck.isAnyBlankOrNull(ydDeviceId)) {
                                    BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id返回空");
                                    callable.call("");
                                    return;
                                }
                                callable.call(ydDeviceId);
                                String currentDateStr = DateUtil.getDateStrCompact(new Date());
                                // A fresh map replaces the whole cache, so only today's entry is
                                // kept.
                                Map dateDeviceMap = new HashMap();
                                dateDeviceMap.put(currentDateStr, ydDeviceId);
                                SharedPreferencesUtil.put(context, DATE_DEVICE_KEY, new Gson().toJson(dateDeviceMap));
                                BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id成功，并保存到本地：" + ydDeviceId);
                            } else {
                                BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id失败:" + baseBean.getMessage());
                                callable.call("");
                            }
                        } catch (Exception e) {
                            BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id出现异常");
                            callable.call("");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the last value stored by setYdDeviceId, or "" before any lookup completes.
     */
    public String getYdDeviceId() {
        return mYdDeviceId;
    }

    public void setYdDeviceId(String ydDeviceId) {
        mYdDeviceId = ydDeviceId;
    }
}
