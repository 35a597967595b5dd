/*
 * Drives the SDK start-up sequence for one Activity and serves as both the Observable and the
 * CallBackService that the SDK services receive. initSDk stores the activity, starts the config
 * load, saves the language preference, requests the OAID and reads notch info. When config reports
 * back, onConfigSDK either continues (code 1) or reports failure and shows a dialog that ends the
 * process (code 2). Continuing runs the permission prompt only on the first run that reaches it.
 * afterHandlePermission then initialises plugins, fetches the daily-cached app list, optionally
 * starts the IP check and finally notifies observers. The CallBackService methods forward
 * register, login, pay and logout messages to PlugManager.
 */
package com.pritatix.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CheckAndUpdateProtocolUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.Map;
import java.util.Observable;

public class PritatixCommon extends Observable implements CallBackService {

    /**
     * This is the completion callback of initSDK. This class only ever calls it with false, when
     * config returns code 2.
     */
    private Callable<Boolean> mCallback;
    private String mChannelNo;
    private String mGame;
    private Activity mActivity;

    public PritatixCommon(Callable<Boolean> callable) {
        mCallback = callable;
    }

    /**
     * Sets mActivity and mChannelNo, which the config, permission and IP-check steps read later,
     * so it must be called before those steps run.
     */
    public void initSDk(Activity activity) {
        mActivity = activity;
        mChannelNo = SdkConfigManager.getInstanse().getChannelNo();
        mGame = SdkConfigManager.getInstanse().getGame();

        handleConfig();
        setOaid(mActivity);

        PhoneUtil.getNotchInfo(activity);
    }

    /**
     * 处理权限
     * - 启动弹窗告知 READ_PHONE_STATE 权限的使用目的
     * - 申请权限
     */
    private void dealPermission() {
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
        // Shows the purpose explanation first. The system request happens only if the callback map
        // holds a non-empty AGREE entry.
        PermissionUtil.showPrivacyPermissionTip(mActivity, ResUtil.getString(mActivity, "lt_phone_state_permission_msg"), permissions, new Callable<Map<String, String[]>>() {
            @Override
            public void call(Map<String, String[]> data) {
                // 用户未同意时直接继续后续流程
                if (data == null || data.size() <= 0 || data.get("AGREE").length <= 0) {
                    afterHandlePermission();
                    return;
                }
                // Granting and denying both lead to afterHandlePermission, so start-up continues
                // whatever the user chooses.
                PermissionUtil.requestPermission(mActivity, 4, ResUtil.getString(mActivity, "lt_request_permission_msg"), 0, new PermissionUtil.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int permissionCode) {
                        afterHandlePermission();
                    }
                }, new PermissionUtil.PermissionDenied() {
                    @Override
                    public boolean onPermissionDenied(int permissionCode) {
                        afterHandlePermission();
                        return true;
                    }
                });
            }
        });
    }

    /**
     * 处理配置的逻辑
     */
    private void handleConfig() {
        // onConfigSDK posts its own work to the UI thread, so it can be called straight from this
        // callback.
        SdkConfigManager.getInstanse().initConfig(mActivity, new Callable<Integer>() {
            @Override
            public void call(final Integer result) {
                // Official channels first ask whether overseas is supported and store the answer
                // before onConfigSDK; other channels skip that step. In both branches, channels
                // starting with 31 skip the version check, so a channel such as 310001 never calls
                // checkVersion.
                if (BaseUtil.isOfficial(mChannelNo)) {
                    CheckAndUpdateProtocolUtil.getInstance().checkCountryVersion(mActivity, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean supportOversea) {
                            SdkConfigManager.getInstanse().setSupportOversea(supportOversea);
                            onConfigSDK(result);

                            if (!mChannelNo.startsWith("31")) {
                                CheckAndUpdateProtocolUtil.getInstance().checkVersion(mActivity);
                            }
                        }
                    });
                } else {
                    onConfigSDK(result);

                    if (!mChannelNo.startsWith("31")) {
                        CheckAndUpdateProtocolUtil.getInstance().checkVersion(mActivity);
                    }
                }
            }
        });
        // Runs as soon as initConfig returns, independent of its callback.
        savePreConfig();
    }

    public void onConfigSDK(final int code) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 1 continues start-up and code 2 reports failure. Any other code does
                // nothing, so neither the completion callback nor the observers fire.
                if (code == 1) {
                    // 首次只处理一次权限申请
                    if (!(Boolean) SharedPreferencesUtil.get(mActivity, "deal_permission_key", false)) {
                        dealPermission();
                        SharedPreferencesUtil.put(mActivity, "deal_permission_key", true);
                    } else {
                        afterHandlePermission();
                    }
                } else if (code == 2) {
                    if (mCallback != null) {
                        mCallback.call(false);
                    }
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 结束");
                    new AlertDialog.Builder(mActivity).setTitle(ResUtil.getString(mActivity, "lt_package_abnormal_text")).setMessage(ResUtil.getString(mActivity, "lt_package_abnormal_msg")).setCancelable(false)
                            .setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Ending the process is the only way out, since the dialog
                                    // cannot be cancelled and offers no other button.
                                    Process.killProcess(Process.myPid());
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * The log URL default and plugin init run before the checks. Observers are notified last, at a
     * point where the app-list request has only been started, not finished.
     */
    private void afterHandlePermission() {
        switchEnv();
        PlugManager.getInstance().initOnActivity(mActivity);
        // 获取违规应用列表配置
        getAppInfoConfig();

        // 开启游戏安全检测
        checkIp();

        // Without setChanged, notifyObservers in java.util.Observable does nothing.
        setChanged();
        notifyObservers();
    }

    /**
     * 未配置时使用默认的日志监控地址
     */
    private void switchEnv() {
        // A default is filled in only when no URL is set, so a configured value is never
        // overwritten.
        if (SdkConfigManager.getInstanse().getLogmonitorUrl() == null) {
            SdkConfigManager.getInstanse().setLogmonitorUrl(AesUtil.decrypt("ODg6Cj290jF/9jyHyIBlUAGueup2F6kMRBqfDMdcwLI="));
        }
    }

    private void checkIp() {
        // String.valueOf turns a missing entry into the text "null", which fails the "1" test and
        // leaves the check off.
        String isNeedCheck = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("ipCheck").get("isNeedCheck"));
        if (!PreCheck.isAnyBlankOrNull(isNeedCheck) && "1".equals(isNeedCheck)) {
            // Channels starting with 31 never start the check, even when it is configured.
            if (!mChannelNo.startsWith("31")) {
                SocketHelper.getInstance().Run();
            }
        }
    }


    private void getAppInfoConfig() {
        try {
            String date = String.valueOf(SharedPreferencesUtil.get(mActivity, "violation_app_info_file", "violation_app_info_date", ""));
            // The list is cached together with the compact date string of the day it was saved. A
            // cache from the same day is reused and no request is made.
            if (!PreCheck.isAnyBlank(date) && DateUtil.getDateStrCompact(new Date()).equals(date)) {
                String jsonStrCache = String.valueOf(SharedPreferencesUtil.get(mActivity, "violation_app_info_file", "violation_app_info_list", ""));
                // If the cached text fails to parse, the exception goes to the outer catch, and no
                // request is made on that call.
                Map<String, Object> appInfoMap = JsonUtil.getInstance().fromJson(jsonStrCache, Map.class);
                SdkConfigManager.getInstanse().setAppInfo((Map) appInfoMap);
                return;
            }

            HttpUtils.asyncGet(AesUtil.decrypt("QeXKdtKzTKeb5IW5sq72gWXZN8vEMZ8C8sXIWevxuhx3eSFNKvGIOrEwOjTP+PytEHp9+u5OKXUHY1CLZJkOMw=="), "", new Callable<String>() {
                @Override
                public void call(String response) {
                    // Blank responses and the poor-network message text are dropped without
                    // touching the cache.
                    if (PreCheck.isAnyBlank(response) || response.contains("您当前网络不佳，请稍后再试")) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取违规性应用列表配置失败");
                        return;
                    }
                    // 更新缓存时间和缓存数据
                    Map<String, Object> appInfo = null;
                    try {
                        appInfo = JsonUtil.getInstance().fromJson(response, Map.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a response that parses into a map is cached and applied.
                    if (appInfo == null) {
                        return;
                    }
                    String dateStr = DateUtil.getDateStrCompact(new Date());
                    SharedPreferencesUtil.put(mActivity, "violation_app_info_file", "violation_app_info_list", response);
                    SharedPreferencesUtil.put(mActivity, "violation_app_info_file", "violation_app_info_date", dateStr);
                    SdkConfigManager.getInstanse().setAppInfo((Map) appInfo);
                }
            });
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取违规性应用列表配置异常");
            e.printStackTrace();
        }
    }

    public void savePreConfig() {
        PreferencesUtil.savePreferences(mActivity, "preConfig", "language", PhoneUtil.getLanguage(mActivity));
    }

    /**
     * register, login, pay and logout each pass only the message to the matching PlugManager call;
     * cancel and quit do nothing.
     */
    @Override
    public void registerCallBack(final String msg, final IPritaTixCallback callback) {
        PlugManager.getInstance().register(msg);
    }

    @Override
    public void loginCallBack(final String msg, final IPritaTixCallback callback) {
        PlugManager.getInstance().login(msg);
    }

    @Override
    public void payCallBack(final String msg, final IPritaTixCallback callback) {
        PlugManager.getInstance().pay(msg);
    }

    @Override
    public void cancelCallBack(final String msg, final IPritaTixCallback callback) {
        //确定取消登录
    }

    @Override
    public void logoutCallBack(final String msg, final IPritaTixCallback callback) {
        //注销登录后的回调
        PlugManager.getInstance().logout(msg);
    }

    @Override
    public void quitCallBack(final String msg, final IPritaTixCallback callback) {

    }

    /**
     * Only official channels and the two listed channel numbers request the OAID. The channel is
     * read from properties rather than mChannelNo, because this method is static.
     */
    private static void setOaid(Context context) {
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        if (BaseUtil.isOfficial(channelNo) || "130061".equals(channelNo) || "130065".equals(channelNo)) {
            PhoneUtil.getOAID(context, new Callable<Object>() {
                @Override
                public void call(Object msg) {
                    if (!(msg instanceof Map)) {
	                    return;
	                }
	                Map<String, Object> oaidObj = (Map<String, Object>) msg;
	                // String.valueOf stores the text "null" when the map has no oaid entry.
	                String oaid = String.valueOf(oaidObj.get("oaid"));
	                int oaidCode = (int) oaidObj.get("oaidCode");
	                SdkConfigManager.getInstanse().setMoaid(oaid);
	                SdkConfigManager.getInstanse().setOaidCode(oaidCode);
	                BaseUtil.logDebugMsg(ConstantUtil.TAG, "设置oaid为：" + oaid);
	            }
        	});
        }
    }
}
