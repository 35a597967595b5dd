/*
 * Takes a JSON parameter string from the caller and either fetches a community entry URL and opens
 * it in MicroWebActivity, or asks the server for a red-dot status and reports "1" or "0" through a
 * callback. The instance returned by getInstance is built lazily by a holder class. Its
 * constructor resolves both endpoint URLs and the game and channel values once, so later
 * configuration changes are not seen by that instance. microCommunity is the entry point: it
 * dispatches to openMicro or getMicroRed, and each builds a query string and issues an
 * asynchronous GET whose callback parses the reply into MicroReturnBean. Failures become toasts on
 * the entry path and a plain "0" on the status path.
 */
package com.pritatix.sdk.micro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.net.URLEncoder;
import java.util.Map;

public class MicroHelper {
    private static final String TAG = "com.pritatix.sdk.micro";
    private static final String MICRO_ENTRY_API = "microEntry";
    private static final String MICRO_RED_API = "microRed";

    /**
     * Built-in default endpoints, decrypted while the fields initialise; this happens before the
     * constructor body runs, so init can still replace them.
     */
    private String mMicroEntryUrl  = AesUtil.decrypt("ouI2ak/gCiAHIWm4BMza7OOwwm0aR/AU6rqA2/Q6f2TIHYjFhATjlYSrok/Cespprt7gmr/7dhnefFxg0NciLA==");
    private String mMicroRedUrl  = AesUtil.decrypt("ouI2ak/gCiAHIWm4BMza7OOwwm0aR/AU6rqA2/Q6f2TYdOLuNwRhivD9Io5OgWSi7HxzTN5baaHBqmDjVp4seA==");

    private String mGame;

    private String mChannelNo;

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that creation happen once even under concurrent callers.
     */
    private static class MicroHelperHolder {
        private final static MicroHelper INSTANCE = new MicroHelper();
    }

    public static MicroHelper getInstance() {
        return MicroHelperHolder.INSTANCE;
    }

    /**
     * 优先使用配置中的接口地址，未配置时使用默认地址
     */
    private void init() {
        // A configured URL wins only when it is non-blank; a null or blank value keeps the
        // decrypted default.
        if(!PreCheck.isAnyBlankOrNull(SdkConfigManager.getInstanse().getUrlApi(MICRO_ENTRY_API))) {
            mMicroEntryUrl = SdkConfigManager.getInstanse().getUrlApi(MICRO_ENTRY_API);
        }
        if(!PreCheck.isAnyBlankOrNull(SdkConfigManager.getInstanse().getUrlApi(MICRO_RED_API))) {
            mMicroRedUrl = SdkConfigManager.getInstanse().getUrlApi(MICRO_RED_API);
        }
        // Game and channel values are read only here, so both request builders use whatever the
        // properties held at construction.
        this.mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        this.mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    /**
     * 构造函数
     */
    public MicroHelper() {
      init();
    }

    /**
     * 函数说明：构建社区界面调用
     */
    public void microCommunity(final Activity activity, String param, final Callable callable){
        try {
            // Returns without ever invoking the callable, so a caller waiting on the red-dot
            // result gets no answer for a blank parameter.
            if(PreCheck.isAnyBlank(param)){
                BaseUtil.logDebugMsg(TAG, "参数为空");
                return;
            }
            // Every value is cast to String, so a non-string JSON value under any of these keys
            // throws a ClassCastException; the catch below swallows it and neither path runs.
            Map<String, Object> paramMap = JsonUtil.getInstance().fromJson(param, Map.class);
            String action = (String) paramMap.get("action");
            String nickname = (String) paramMap.get("nickname");
            String token = (String) paramMap.get("token");
            String userid = (String) paramMap.get("userId");
            String config = (String) paramMap.get("config");
            String wvOrientation = (String) paramMap.get("screenOrientation");
            // Only the exact string "1" opens the community page; any other action, including a
            // missing one, takes the red-dot status path.
            if("1".equals(action)){
                openMicro(activity, nickname, token, userid, config, wvOrientation);
            }else{
                getMicroRed(token, userid, config, callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 函数说明：获取网页链接，微社区入口url
     */
    private void openMicro(final Activity activity, final String nickname, final String token, final String userid, final String config, final String wvOrientation){
        try {
            String getParam =  "channelNo=%s&game=%s&nickname=%s&token=%s&userId=%s";
            // Only the nickname is URL-encoded, and a null nickname makes URLEncoder.encode throw
            // into the catch below. For example, channel "c1", game "g1", nickname "a b", token
            // "t" and user "u" give "channelNo=c1&game=g1&nickname=a+b&token=t&userId=u".
            String param = String.format(getParam, mChannelNo, mGame, URLEncoder.encode(nickname, "UTF-8"), token, userid);
            // The config value is appended unencoded and only when it is non-empty.
            if(config != null && !config.isEmpty()) {
                param += "&config=" + config;
            }
            HttpUtils.asyncGet(mMicroEntryUrl, param, new Callable<String>() {
                @Override
                public void call(String param) {
                    // The numbered toasts mark the failing stage: 1001 for an empty reply, 1002
                    // for an unparsable reply, 1003 for a success code without an entry URL.
                    if(PreCheck.isAnyBlank(param)){
                        Toast.makeText(activity, "小雷村正在建设中~（1001）", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (param.contains("您当前网络不佳，请稍后再试")) {
                        Toast.makeText(activity, "网络请求异常，请稍后再试：-1001", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MicroReturnBean microReturnBean = null;
                    try {
                        // Parse errors are swallowed here so that the null check below can turn
                        // them into toast 1002.
                        microReturnBean = JsonUtil.getInstance().fromJson(param, MicroReturnBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(microReturnBean == null) {
                        Toast.makeText(activity, "小雷村正在建设中~（1002）", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //如果错误码为2000则跳入社区页面
                    if(microReturnBean.getCode() == 2000){
                        // Code 2000 alone is not enough: a missing data object or a blank enter
                        // URL still stops the launch.
                        if(microReturnBean.getData() == null || PreCheck.isAnyBlank(microReturnBean.getData().getEnterUrl())){
                            Toast.makeText(activity, "小雷村正在建设中~（1003）", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String url = microReturnBean.getData().getEnterUrl();
                        // MicroWebActivity receives the page URL and the caller's orientation
                        // string as the extras "url" and "screenOrientation"; the orientation may
                        // be null.
                        Bundle bundleObject = new Bundle();
                        bundleObject.putString("url", url);
                        bundleObject.putString("screenOrientation", wvOrientation);
                        Intent intent = new Intent();
                        intent.setClass(activity, MicroWebActivity.class);
                        intent.putExtras(bundleObject);
                        activity.startActivity(intent);
                    }else{
                        // Any other server code is shown to the user as its message followed by
                        // the code.
                        Toast.makeText(activity, microReturnBean.getMsg()+"："+microReturnBean.getCode(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 函数说明：获取社区小红点的状态
     */
    private void getMicroRed(final String token, final String userid, String config, final Callable callable){
        try {
            // Builds the same query as the entry request, minus the nickname, and none of these
            // values are URL-encoded.
            String getParam =  "channelNo=%s&game=%s&token=%s&userId=%s";
            String param = String.format(getParam, mChannelNo, mGame, token, userid);
            if(config != null && !config.isEmpty()) {
                param += "&config=" + config;
            }
            HttpUtils.asyncGet(mMicroRedUrl, param, new Callable<String>() {
                @Override
                public void call(String param) {
                    // Every failure branch reports "0", so the callable cannot tell a failed
                    // request from a real absence of the red dot; a null callable is allowed
                    // throughout.
                    if(PreCheck.isAnyBlank(param)){
                        if (callable != null) {
                            callable.call("0");
                        }
                        BaseUtil.logDebugMsg(TAG, "获取微社区红点失败（1001）");
                        return;
                    }
                    MicroReturnBean microReturnBean = null;
                    try {
                        microReturnBean = JsonUtil.getInstance().fromJson(param, MicroReturnBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(microReturnBean == null) {
                        if (callable != null) {
                            callable.call("0");
                        }
                        BaseUtil.logDebugMsg(TAG, "获取微社区红点失败（1002）");
                        return;
                    }
                    //1表示有红点，0表示没有红点
                    if(microReturnBean.getCode() == 2000){
                        // The 1001/1002/1003 debug messages mirror the entry path's stages: empty
                        // reply, unparsable reply, missing data.
                        if(microReturnBean.getData() == null){
                            if (callable != null) {
                                callable.call("0");
                            }
                            BaseUtil.logDebugMsg(TAG, "获取微社区红点失败（1003）");
                            return;
                        }
                        if(callable != null) {
                            // Only code 2000 with data whose isShow flag is true yields "1".
                            if (microReturnBean.getData().isIsShow()) {
                                callable.call("1");
                            } else {
                                callable.call("0");
                            }
                        }
                    }else{
                        if (callable != null) {
                            callable.call("0");
                        }
                        // Non-success replies are logged with their message and code, and the
                        // callable is still given "0".
                        BaseUtil.logDebugMsg(TAG, microReturnBean.getMsg()+"："+microReturnBean.getCode());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
