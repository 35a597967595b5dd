/*
 * Acts as the default channel service behind the SDK's game-facing calls. initSDK stores the host
 * Activity, the callbacks and several property-file values, so it must run before any method that
 * touches mActivity, mGame or mChannelNo. The account and payment entry points have empty bodies
 * here. Lifecycle, permission and activity-result events are logged and forwarded to the
 * PlugManager singleton. eventReport, start, close, share and the social methods route a plugin
 * name either to built-in actions or to monitor, tool or social plugins from PlugManager.
 * getDeviceInfo collects device identifiers once, caches them in SdkConfigManager and returns them
 * as JSON, either plain or AES-encrypted.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.DeviceInfoBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.dialog.QueryIdCardDialog;
import com.pritatix.sdk.dialog.ShowTipsDialog;
import com.pritatix.sdk.js.RoleInfoObject;
import com.pritatix.sdk.micro.MicroHelper;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.NetUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseService implements IChannelService {

    /**
     * Read by isInit and by getDeviceInfo; in getDeviceInfo a false value only produces a log line
     * for official channels and never blocks the call.
     */
    protected boolean isServiceInit = false;
    /**
     * Host Activity captured by initSDK and used for every dialog, intent and plugin lookup below;
     * it is null until initSDK has run.
     */
    protected Activity mActivity;
    protected IPritaTixCallback mIPritaTixCallback;
    /**
     * Assigned only through setGlobalNotificationListener.
     */
    protected Callable<Object> mGlobalCallback;
    /**
     * Initialization callback stored by initSDK; it is public, so code outside this class can read
     * or replace it.
     */
    public Callable<Boolean> mCallback;
    /**
     * Game key from the properties file; it picks the device-identifier helpers in getDeviceInfo
     * and the browser-versus-SdkActivity choice in showWebView.
     */
    protected String mGame;
    protected String mGameName;
    /**
     * Channel number from the properties file; it decides the CancelAccount behaviour in start and
     * is passed to every LogMonitor event log.
     */
    protected String mChannelNo;
    protected String mMedia;

    @Override
    public void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initCallback) {
        mActivity = activity;
        mIPritaTixCallback = callback;
        mCallback = initCallback;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mMedia = PropertiesUtil.getPropertiesValue("media");
        // Only the exact strings "0" and "1" change orientation: "0" locks to sensor landscape,
        // "1" to sensor portrait, and any other or missing value leaves the Activity's own setting
        // untouched.
        String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        if ("0".equals(screenOrientation)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("1".equals(screenOrientation)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }


    /**
     * 全局通知回调监听
     */
    public void setGlobalNotificationListener(Callable<Object> globalCallback) {
        // A null argument is ignored, so an earlier listener stays registered instead of being
        // cleared.
        if (null != globalCallback) {
            this.mGlobalCallback = globalCallback;
        }
    }

    @Override
    public void wxLogin(IPritaTixCallback callback) {

    }

    @Override
    public void qqLogin(IPritaTixCallback callback) {

    }

    @Override
    public void pritatixLogin(IPritaTixCallback callback) {

    }

    @Override
    public void fastRegister(IPritaTixCallback callback) {

    }

    @Override
    public void register(IPritaTixCallback callback) {

    }

    @Override
    public void protocol(IPritaTixCallback callback) {

    }

    @Override
    public void login(IPritaTixCallback callback) {

    }

    @Override
    public void rechargeList(IPritaTixCallback callback) {

    }

    @Override
    public void spendingList(IPritaTixCallback callback) {

    }

    @Override
    public void bindAccount(IPritaTixCallback callback) {

    }

    @Override
    public void unbindAccount(IPritaTixCallback callback) {

    }

    @Override
    public void accountCenter(IPritaTixCallback callback) {

    }

    @Override
    public void bindPhone(IPritaTixCallback callback) {

    }

    @Override
    public void upgradePhone(IPritaTixCallback callback) {

    }

    @Override
    public void modifyPwd(IPritaTixCallback callback) {

    }

    @Override
    public void security(IPritaTixCallback callback) {

    }

    @Override
    public void findPwd(IPritaTixCallback callback) {

    }

    /**
     * 激活账号
     */
    @Override
    public void activate(IPritaTixCallback callback) {

    }


    @Override
    public void pay(String payInfo, IPritaTixCallback callback) {

    }

    @Override
    public void getPayOrderStatus(String extInfo, Callable<String> callback) {

    }

    @Override
    public boolean logout(IPritaTixCallback callback) {
        // Returns true with no other effect; quit below behaves the same way.
        return true;
    }

    @Override
    public void switchAccount(IPritaTixCallback callback) {

    }

    @Override
    public void switchAccount(String userInfo, IPritaTixCallback callback) {

    }

    @Override
    public void loginNotify(String userInfo) {

    }

    @Override
    public void cloudLogin(String accountName) {

    }

    @Override
    public void showBindAccountPage() {

    }

    @Override
    public void showHelpPage() {

    }

    protected void openSDKActivity(String obj, String url, String userInfo, String curLayout) {
        // The four strings travel as Intent extras under the keys url, objectName, userInfo and
        // layout, which SdkActivity reads on its side.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", obj);
        bundle.putString("userInfo", userInfo);
        bundle.putString("layout", curLayout);
        Intent intent = new Intent();
        intent.setClass(mActivity, SdkActivity.class);
        intent.putExtras(bundle);
        // Started for a result with request code 1 rather than with startActivity.
        mActivity.startActivityForResult(intent, 1);
    }

    @Override
    public boolean quit(IPritaTixCallback callback) {
        return true;
    }

    @Override
    public void destroy() {
        // Only logs; plugin teardown is forwarded by onDestroy, not by this method.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用destroy无参 接口");
    }

    /**
     * 角色登录上报
     */
    @Override
    public void loginReport(String roleInfoStr, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用loginReport 接口-》" + roleInfoStr);
    }

    /***
     * 生命周期
     */

    @Override
    public void onStart() {
        // Each lifecycle hook logs and then passes the same event to PlugManager so loaded plugins
        // receive it; onRestart only logs and onConfigurationChanged does nothing.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStart无参 接口");
        PlugManager.getInstance().onStart();
    }

    @Override
    public void onDestroy() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onDestroy无参 接口");
        PlugManager.getInstance().onDestroy();
    }

    @Override
    public void onResume() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onResume无参 接口");
        PlugManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onPause无参 接口");
        PlugManager.getInstance().onPause();
    }

    @Override
    public void onStop() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStop 接口");
        PlugManager.getInstance().onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {

    }

    @Override
    public void onRestart() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRestart 接口");
    }

    @Override
    public void onNewIntent(Intent paramIntent) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onNewIntent 接口");
        PlugManager.getInstance().onNewIntent(paramIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onActivityResult 接口");
        PlugManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPropertiesValue(String paramsName) {
        // Falls back to the "channelType" property whenever the requested key is blank, so a
        // missing key returns the channel type instead of an empty value.
        String value = PropertiesUtil.getPropertiesValue(paramsName);
        if (PreCheck.isAnyBlank(value)) {
            return PropertiesUtil.getPropertiesValue("channelType");
        }
        return value;
    }

    /**
     * 带参接口
     */
    @Override
    public void helper(String action, String params, String funArgs, IPritaTixCallback callback) {
        // Only logs here; helperUnLogin calls helper through normal virtual dispatch, so a
        // subclass that overrides helper also receives those calls.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用helper 接口");
    }

    @Override
    public void levelUpReport(String roleInfoStr, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用levelUpReport 接口-》" + roleInfoStr);
    }

    @Override
    public void createRoleReport(String roleInfoStr, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用createRoleReport 接口-》" + roleInfoStr);
    }

    @Override
    public void helperUnLogin(IPritaTixCallback callback) {
        helper("", "", "", callback);
    }

    @Override
    public void eventReport(String plugName, String plugAction, String params, Callable<Object> callable) {
        // Routing order: a blank name broadcasts to every monitor plugin; LogMonitor and
        // EncodeLogMonitor, matched case-insensitively, go to ExceptionReportUtil with encryption
        // off or on; AF and FF split a paired key; otherwise a monitor plugin by that name wins
        // over a tool plugin; if neither exists the callable gets "10".
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报" + plugName + "，key=" + plugAction + "，value=" + params);
        if (PreCheck.isAnyBlank(plugName)) {
            //遍历监控插件
            Map<String, MonitorPlug> maps = PlugManager.getInstance().getMonitorPlugs();
            // Broadcast events carry no callable, so a callable passed together with a blank name
            // is never invoked.
            for (Map.Entry<String, MonitorPlug> entry : maps.entrySet()) {
                //获取map的值
                MonitorPlug monitor = entry.getValue();
                // Null entries in the plugin map are skipped.
                if (null != monitor) {
                    monitor.eventReport(plugAction, params);
                }
            }
            return;
        }
        // These two names are case-insensitive, but AF and FF below use equals, so "af" is not a
        // paired key; it falls through to an ordinary plugin lookup under the name "af".
        if ("LogMonitor".equalsIgnoreCase(plugName)) {
            ExceptionReportUtil.eventLog(mActivity, false, plugAction, params, mGame, mChannelNo);
            return;
        }
        if ("EncodeLogMonitor".equalsIgnoreCase(plugName)) {
            ExceptionReportUtil.eventLog(mActivity, true, plugAction, params, mGame, mChannelNo);
            return;
        }
        if ("AF".equals(plugName)) {
            // With the comma, split keeps empty parts, so there are always at least two entries.
            // Without a comma the event is only logged and no plugin is called.
            if (!PreCheck.isAnyBlank(plugAction) && plugAction.contains(",")) {
                // Example: plugAction "login,sign_in" sends "login" to the first plugin and
                // "sign_in" to the second; with "a,b,c" the third part is ignored.
                String[] arr = plugAction.split(",", -1);
                MonitorPlug ltAdjustPlug = PlugManager.getInstance().getMonitorPlug("LtAdjust");
                MonitorPlug googlePlug = PlugManager.getInstance().getMonitorPlug("GoogleAnalytics");
                if (null != ltAdjustPlug) {
                    ltAdjustPlug.eventReport(arr[0], params);
                }
                if (null != googlePlug) {
                    googlePlug.eventReport(arr[1], params);
                }
            } else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报AF事件，键拼接错误");
            }
            return;
        }

        // Same pairing as AF, except the first part goes to a different monitor plugin; the second
        // part goes to the same plugin as in AF.
        if ("FF".equals(plugName)) {
            if (!PreCheck.isAnyBlank(plugAction) && plugAction.contains(",")) {
                String[] arr = plugAction.split(",", -1);
                MonitorPlug afPlug = PlugManager.getInstance().getMonitorPlug("AppsflyerLog");
                MonitorPlug googlePlug = PlugManager.getInstance().getMonitorPlug("GoogleAnalytics");
                if (null != afPlug) {
                    afPlug.eventReport(arr[0], params);
                }
                if (null != googlePlug) {
                    googlePlug.eventReport(arr[1], params);
                }
            } else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报FF事件，key拼接错误");
            }
            return;
        }

        // A monitor plugin receives no callable, so when a monitor matches, the caller's callable
        // is never called.
        MonitorPlug plug = PlugManager.getInstance().getMonitorPlug(plugName);
        if (null != plug) {
            plug.eventReport(plugAction, params);
            return;
        }
        // Tool plugins are asked only when no monitor plugin has this name, and they get the
        // Activity and the callable.
        ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
        if (null != toolPlug) {
            toolPlug.eventReport(mActivity, plugAction, params, callable);
            return;
        }
        // "10" means no plugin was found by either lookup; with a null callable the miss is
        // silent.
        if (null != callable) {
            callable.call("10");
        }
    }

    @Override
    public void eventReport(String plugName, String plugAction, String params) {
        // The null callable means an unknown plugin name produces no "10" reply through this
        // overload.
        eventReport(plugName, plugAction, params, null);
    }

    @Override
    public void start(String plugName, Callable<Object> callable) {
        // Both overloads reorder their arguments into start(name, callable, params); this one
        // passes null params.
        start(plugName, callable, null);
    }

    @Override
    public void start(String plugName, String params, Callable callable) {
        start(plugName, callable, params);
    }

    /**
     * Single dispatcher behind every start overload. Named built-in actions are matched first,
     * case-insensitively, and each one returns (ScreenShot only when its plugin is loaded); only an
     * unmatched name falls through to a tool plugin. If no tool plugin exists either, the callable
     * receives "10". Any exception raised here is caught and only printed, so the caller gets no
     * callback in that case.
     */
    @Override
    public void start(String plugName, Callable callable, String params) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 plugName：" + plugName);
            if (!TextUtils.isEmpty(plugName) && "Tips".equalsIgnoreCase(plugName)) {
                // The dialog receives both params and the callable, so any reply to the caller
                // comes from ShowTipsDialog.
                ShowTipsDialog showTipsDialog = new ShowTipsDialog(mActivity, params, callable);
                showTipsDialog.showTips();
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "CancelAccount".equalsIgnoreCase(plugName)) {
                // Three outcomes, and none of them calls the callable: official channels open a
                // web page, channel numbers starting with "31" return at once, and all others show
                // an explanatory dialog.
                if (BaseUtil.isOfficial(mChannelNo)) {
                    Uri uri = null;
                    // The page address is stored encrypted and only decrypted when this branch
                    // runs.
                    String url = AesUtil.decrypt("Hry/SNqn/FTLgtsR5TZtaKtm5hZz4+IyGsMp34Z3FtjXS1nylDcWsq7SohlljW+h");
                    uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // ACTION_VIEW hands the address to whatever app handles it; if none does, the
                    // exception reaches the outer catch and is only printed.
                    mActivity.startActivity(intent);
                } else if (mChannelNo.startsWith("31")) {
                    return;
                } else {
                    CustomAlertDialog builder = new CustomAlertDialog(mActivity);
                    // Not cancelable, so only the confirm button, which just dismisses, can close
                    // the dialog.
                    builder.setCancelable(false);
                    builder.setMessage(ResUtil.getString(mActivity, "lt_channel_cancel_account_tip"));
                    builder.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            builder.dismiss();
                        }
                    });
                    builder.create().show();
                }
                return;
            }
            //权限申请
            if (!TextUtils.isEmpty(plugName) && "ShowPermissionTip".equalsIgnoreCase(plugName)) {
                // Plain String.split drops trailing empty parts: "a,b," becomes ["a","b"], and
                // null params pass a null array through.
                String[] permissionArray = params == null ? null : params.split(",");
                PermissionUtil.showPrivacyPermissionTip(mActivity, permissionArray, callable);
                return;
            }

            if (!TextUtils.isEmpty(plugName) && "Privacy".equalsIgnoreCase(plugName)) {
                // Privacy and Protocol/License use the same dialog class and differ only in the
                // third constructor argument and the code passed to show.
                PrivacyPolicyDialog policyDialog = new PrivacyPolicyDialog(mActivity, false, true);
                policyDialog.show(1, null);
                return;
            }

            if (!TextUtils.isEmpty(plugName) && ("Protocol".equalsIgnoreCase(plugName) || "License".equalsIgnoreCase(plugName))) {
                PrivacyPolicyDialog policyDialog = new PrivacyPolicyDialog(mActivity, false, false);
                policyDialog.show(3, null);
                return;
            }

            if (!TextUtils.isEmpty(plugName) && "MicroCommunity".equalsIgnoreCase(plugName)) {
                // MicroHelper receives params and the callable and handles the reply itself.
                MicroHelper.getInstance().microCommunity(mActivity, params, callable);
                return;
            }

            if (!TextUtils.isEmpty(plugName) && "ReportAdEventLog".equalsIgnoreCase(plugName)) {
                Gson gson = new Gson();
                // Gson with the raw Map.class fills the map with whatever JSON types appear
                // (numbers arrive as Double), regardless of the declared String values. Null or
                // empty params give a null map and only a log line; malformed JSON throws to the
                // outer catch.
                Map<String, String> map = gson.fromJson(params, Map.class);
                if (null != map && map.size() > 0) {
                    ExceptionReportUtil.doReportAdLog(map);
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用ReportAdEventLog接口错误: 参数不能为空");
                }
                return;
            }

            if (!TextUtils.isEmpty(plugName) && "helper".equalsIgnoreCase(plugName)) {
                // The plugin must both be listed as supported and load; getToolPlug is called
                // twice, and start gets a null callable, so the caller never receives a reply
                // here.
                if (PlugManager.getInstance().isPlugSupport("Sobot") && PlugManager.getInstance().getToolPlug
                        ("Sobot", mActivity) != null) {
                    PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null,
                            params);
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用客服获取未读数接口错误: 插件不存在");
                }
                return;
            }

            if (!TextUtils.isEmpty(plugName) && "ScreenShot".equalsIgnoreCase(plugName)) {
                ToolPlug screenShotPlug = PlugManager.getInstance().getToolPlug("ScreenShot", mActivity);
                // If this plugin is absent, there is no return, so the name keeps going through
                // the remaining checks to the generic tool lookup. That lookup also finds nothing,
                // and the callable gets "10".
                if (null != screenShotPlug) {
                    screenShotPlug.start(mActivity, callable, params);
                    return;
                }
            }

            //头条上报
            if (!TextUtils.isEmpty(plugName) && "TouTiaoReport".equalsIgnoreCase(plugName)) {
                TouTiaoReport(params);
                return;
            }

            //帮助填充账号
            if (!TextUtils.isEmpty(plugName) && "PutPhoneNumForLoginDialog".equalsIgnoreCase(plugName)) {
                try {
                    // Null is rejected, but an empty string skips the phone check and is stored as
                    // an empty value; "abc" is rejected, while a valid phone number is stored
                    // under TAP_CLOUND_PHONE_SET.
                    if (params == null) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "参数不能为空");
                        return;
                    }
                    if (!params.isEmpty() && !PreCheck.isPhoneNum(params)) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "无法帮助填充账号，必须是手机号！！！");
                        return;
                    }
                    SharedPreferencesUtil.put(mActivity, "TAP_CLOUND_PHONE_SET", params);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }

            // Reached only by names that match no built-in action, or by ScreenShot when its
            // plugin is missing.
            ToolPlug plug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
            if (null != plug) {
                plug.start(mActivity, callable, params);
                return;
            }
            if(null != callable) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 10");
                callable.call("10");
            }
        } catch (Exception e) {
            // Any exception ends the call after printing, so the caller gets no callback at all.
            e.printStackTrace();
        }
    }

    private void TouTiaoReport(String jsonObject) {
        try {
            // Requires that the plugin is listed as supported and that its monitor instance
            // exists; otherwise only a log line is written.
            if (PlugManager.getInstance().isPlugSupport("TouTiao")
                    && PlugManager.getInstance().getMonitorPlug("TouTiao") != null) {

                if (PreCheck.isAnyBlankOrNull(jsonObject)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条失败: 参数为空");
                    return;
                }

                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条上报参数: " + jsonObject);
                MonitorPlug touTiaoPlug = PlugManager.getInstance().getMonitorPlug("TouTiao");
                JSONObject obj = new JSONObject(jsonObject);
                // A missing "type" counts as "pay". Example: {"type":"register"} calls register,
                // {"type":"level"} calls eventReport("level", json), and {} calls pay; each
                // receives the whole JSON string.
                String type = obj.optString("type", "pay");
                if ("pay".equals(type)) {
                    touTiaoPlug.pay(jsonObject);
                } else if ("register".equals(type)) {
                    touTiaoPlug.register(jsonObject);
                } else {
                    touTiaoPlug.eventReport(type, jsonObject);
                }
            } else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条失败: 插件不存在");
            }

        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条上报出现异常");
        }
    }

    @Override
    public void close(String plugName) {
        // A missing tool plugin makes close a silent no-op.
        ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
        if (null != toolPlug) {
            toolPlug.close();
            return;
        }
    }

    @Override
    public void share(String plugName, String params, Callable<String> callable) {
        // share, request and invite all look up a social plugin by name; if it is absent the
        // callable is never called, so callers must not wait on it.
        SocialPlug shareSocialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (null != shareSocialPlug) {
            shareSocialPlug.share(params, callable);
            return;
        }
    }

    @Override
    public void request(String plugName, String params, Callable<String> callable) {
        SocialPlug requestSocialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (null != requestSocialPlug) {
            requestSocialPlug.request(params, callable);
        }
    }

    @Override
    public void invite(String plugName, String params, Callable<String> callable) {
        SocialPlug inviteSocialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (null != inviteSocialPlug) {
            inviteSocialPlug.invite(params, callable);
        }
    }

    /**
     * 提交分数
     *
     * @param plugName      插件名
     * @param leaderboardId 排行id
     * @param score         分数
     */
    @Override
    public void submitScore(String plugName, String leaderboardId, long score) {
        // Scores and achievement unlocks for an unknown plugin name are dropped without any log.
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (null != socialPlug) {
            socialPlug.submitScore(leaderboardId, score);
        }
    }

    /**
     * 展示排行榜
     *
     * @param plugName 插件名
     */
    @Override
    public void showLeaderboards(String plugName) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (null != socialPlug) {
            // Leaderboard and achievement screens need the host Activity, so mActivity is passed
            // through here.
            socialPlug.showLeaderboards(mActivity);
        }
    }

    /**
     * 解锁成就
     *
     * @param achievementId 成就id
     * @param plugName      插件名
     */
    @Override
    public void unlockAchievement(String plugName, String achievementId, int type) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (null != socialPlug) {
            socialPlug.unlockAchievement(achievementId, type);
        }
    }

    /**
     * 展示成就
     *
     * @param plugName 插件名
     */
    @Override
    public void showAchievements(String plugName) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (null != socialPlug) {
            socialPlug.showAchievements(mActivity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The SDK's own permission handling runs first, and then the same result is passed to
        // every plugin through PlugManager.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRequestPermissionsResult 接口--》");
        // 权限申请
        PermissionUtil.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
        // 系统权限申请结果的分发
        PlugManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用dispatchTouchEvent 接口--》");
    }

    public void setChannel(String data) {

    }

    @Override
    public void getChannelExtInfo(String key, String data, Callable<String> callback) {

    }


    @Override
    public String getDeviceInfo() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 接口");
        // Tag "0" matches neither "1" nor "5", so this overload returns the plain-text form.
        return getDeviceInfo("0");
    }

    @Override
    public String getDeviceInfo(String tag) {
        // The tag only shapes the output: "1" encrypts the eight identifiers, "5" returns just
        // encrypted oaid and androidId with encode "1", and any other tag, including null, returns
        // plain text.
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 带参接口");
            // Only a warning: the method carries on and may cache values read before
            // initialization.
            if (BaseUtil.isOfficial(mChannelNo) && !isServiceInit) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "请在收到sdk初始化完成回调后再调用getDeviceInfo接口");
            }
            String mac = "";
            String imei = "";
            String serialno = "";
            String ip = "";
            String androidId = "";
            String oaid = "";
            String osVer = "";
            String termInfo = "";
            String is_xposed = "0";
            // Identifiers are collected only when the shared cache is empty; later calls reuse the
            // cached bean, so changes on the device are not picked up.
            DeviceInfoBean deviceInfoBean = SdkConfigManager.getInstanse().getDeviceInfoBean();
            if (deviceInfoBean == null) {
                deviceInfoBean = new DeviceInfoBean();
                // is_xposed becomes "1" only if the package named here is installed.
                if (ApkUtil.hasInstallApp(mActivity, "de.robv.android.xposed.installer")) {
                    is_xposed = "1";
                }
                // The game key "wd" uses its own IMEI, MAC and serial helpers; other games pick
                // the MAC helper by membership in SdkConstant.NEW_MAC_GAMES.
                if ("wd".equals(mGame)) {
                    imei = PhoneUtil.getImeiForWd(mActivity);
                    mac = PhoneUtil.getWdMac(mActivity);
                    serialno = PhoneUtil.getSerialNumber();
                } else {
                    imei = PhoneUtil.getImei(mActivity);
                    serialno = PhoneUtil.getSerialno();
                    if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(mGame)) {
                        //获取mac地址
                        mac = PhoneUtil.getLogmonitorMac();
                    } else {
                        mac = PhoneUtil.getMac(mActivity);
                    }
                }
                androidId = PhoneUtil.getAndroidId(mActivity);
                oaid = SdkConfigManager.getInstanse().getOaid();
                osVer = PhoneUtil.getOsVersion();
                termInfo = PhoneUtil.getDeviceMODEL();
                ip = NetUtil.getIp(mActivity);
                deviceInfoBean.setImei(imei);
                deviceInfoBean.setMac(mac);
                deviceInfoBean.setSerialno(serialno);
                deviceInfoBean.setAndroidId(androidId);
                deviceInfoBean.setOaid(oaid);
                deviceInfoBean.setOsVer(osVer);
                deviceInfoBean.setTerminInfo(termInfo);
                deviceInfoBean.setIp(ip);
                deviceInfoBean.setIs_xposed(is_xposed);
                // Stores the filled bean so that every later call, whatever its tag, skips
                // collection.
                SdkConfigManager.getInstanse().setDeviceInfoBean(deviceInfoBean);
            }

            Map<String, String> deviceInfo = new HashMap<>();
            // Added before the tag switch; the tag "5" branch replaces the map, so is_xposed is
            // missing only from that output.
            deviceInfo.put("is_xposed", deviceInfoBean.getIs_xposed());
            if ("1".equals(tag)) {
                //返回加密
                deviceInfo.put("mac", AesUtil.aesEncrypt(deviceInfoBean.getMac()));
                deviceInfo.put("imei", AesUtil.aesEncrypt(deviceInfoBean.getImei()));
                deviceInfo.put("serialno", AesUtil.aesEncrypt(deviceInfoBean.getSerialno()));
                deviceInfo.put("androidId", AesUtil.aesEncrypt(deviceInfoBean.getAndroidId()));
                deviceInfo.put("oaid", AesUtil.aesEncrypt(deviceInfoBean.getOaid()));
                deviceInfo.put("osVer", AesUtil.aesEncrypt(deviceInfoBean.getOsVer()));
                deviceInfo.put("terminInfo", AesUtil.aesEncrypt(deviceInfoBean.getTerminInfo()));
                deviceInfo.put("ip", AesUtil.aesEncrypt(deviceInfoBean.getIp()));
            } else if ("5".equals(tag)) {
                //返回加密
                deviceInfo = new HashMap<>();
                deviceInfo.put("oaid", AesUtil.aesEncrypt(deviceInfoBean.getOaid()));
                deviceInfo.put("androidId", AesUtil.aesEncrypt(deviceInfoBean.getAndroidId()));
                deviceInfo.put("encode", "1");
            } else {
                //返回原文
                deviceInfo.put("mac", deviceInfoBean.getMac());
                deviceInfo.put("imei", deviceInfoBean.getImei());
                deviceInfo.put("serialno", deviceInfoBean.getSerialno());
                deviceInfo.put("androidId", deviceInfoBean.getAndroidId());
                deviceInfo.put("oaid", deviceInfoBean.getOaid());
                deviceInfo.put("osVer", deviceInfoBean.getOsVer());
                deviceInfo.put("terminInfo", deviceInfoBean.getTerminInfo());
                deviceInfo.put("ip", deviceInfoBean.getIp());
            }
            // Gson turns the string map into a flat JSON object.
            return new Gson().toJson(deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string means collection, encryption or serialization threw.
        return "";
    }

    @Override
    public boolean isInit() {
        return isServiceInit;
    }

    @Override
    public void realNameAuth(Callable callable) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用realNameAuth 接口");
        // A null callable shows no dialog at all.
        if (callable == null) {
            return;
        }
        QueryIdCardDialog dialog = new QueryIdCardDialog(mActivity);
        dialog.showIdCardDialog(callable);
    }

    @Override
    public void connect(String params, Callable<Integer> callable) {
    }

    @Override
    public void disconnect(String params, Callable<Integer> callable) {
    }

    @Override
    public void showWebView(String jsonObject) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用showWebView 接口-》" + jsonObject);
        // A blank argument shows a toast and opens nothing.
        if (PreCheck.isAnyBlank(jsonObject)) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_param_is_empty"), Toast.LENGTH_SHORT).show();
            return;
        }

        UserBean bean = new UserBean();
        try {
            JSONObject roleInfo = new JSONObject(jsonObject);
            // optString returns "" for missing keys, so absent fields reach UserBean as empty
            // strings instead of null.
            String url = roleInfo.optString("url");
            String notifyUrl = roleInfo.optString("notifyUrl");
            String userId = roleInfo.optString("userId");
            String roleId = roleInfo.optString("roleId");
            String roleName = roleInfo.optString("roleName");
            String zoneId = roleInfo.optString("zoneId");
            String zoneName = roleInfo.optString("zoneName");

            bean.setSid(userId);
            bean.setUrl(url);
            bean.setRoleId(roleId);
            bean.setRoleName(roleName);
            bean.setZoneId(zoneId);
            bean.setZoneName(zoneName);
            bean.setNotifyUrl(notifyUrl);

            // Only for the "mole" game with a blank notifyUrl does the URL open in an external
            // browser; every other case opens SdkActivity with the role details serialized as
            // userInfo.
            if ("mole".equals(mGame) && PreCheck.isAnyBlankOrNull(notifyUrl)) {
                openBrowser(url);
            } else {
                // The RoleInfoObject class name is sent as the objectName extra, and the layout
                // name selects the custom webview layout.
                openSDKActivity(RoleInfoObject.class.getName(), bean.getUrl(), bean.objToStr(), "lt_custom_webview");
            }

        } catch (JSONException e) {
            // Malformed JSON is only printed, so nothing opens.
            e.printStackTrace();
        }
    }

    private void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK launches the browser as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            // Any launch failure, such as no app handling the URL, only shows a toast.
            Toast.makeText(mActivity, "找不到默认浏览器，请前往安装或设置默认浏览器后再重试~", Toast.LENGTH_SHORT).show();
        }
    }
}
