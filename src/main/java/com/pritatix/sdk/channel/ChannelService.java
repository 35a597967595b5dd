/*
 * Loads one ChannelSdkBase per configured channel name by reflection and routes the game's calls
 * to a current channel. initSDK builds the instances in list order, skipping blanks, duplicates
 * and names that fail to load, and makes the first loaded one current. When the observable
 * notifies, update initialises every instance but reports only the current one's result. Every
 * callback handed to a channel is wrapped by forward, and setChannel can switch among the loaded
 * channels.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 渠道服务：为 channels 中的每个渠道创建 ChannelSdkBase 子类（如 uc -> channel.uc.UcSdkUser），
 * 公共初始化完成（PritatixCommon 通知）后初始化渠道，并把登录、支付、注销、退出、角色上报
 * 和 onDestroy 转给当前渠道。渠道结果同时回调游戏和 CallBackService（供插件使用）。
 */
public class ChannelService extends BaseService implements Observer {

    private final String[] mChannels;
    private final CallBackService mCallBackService;
    /**
     * LinkedHashMap keeps the config order, so the first valid channel becomes the default and
     * onDestroy visits channels in that order.
     */
    private final Map<String, ChannelSdkBase> mChannelSdks = new LinkedHashMap<>();
    /**
     * This is null when no channel loaded; the routing methods then do nothing, and pay gives no
     * callback at all.
     */
    private ChannelSdkBase mChannelSdk;

    public ChannelService(String[] channels, Observable observable, CallBackService callBackService) {
        mChannels = channels;
        mCallBackService = callBackService;
        // The observer is registered at construction. update relies on initSDK having filled
        // mChannelSdks first; otherwise it reports false.
        observable.addObserver(this);
    }

    @Override
    public void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initCallback) {
        super.initSDK(activity, callback, initCallback);
        // Previous instances are cleared, so a repeated initSDK rebuilds everything from the list.
        mChannelSdks.clear();
        mChannelSdk = null;
        // A null list leaves no channel, so update later reports an init failure.
        if (mChannels == null) {
            return;
        }
        for (String channel : mChannels) {
            // Names are trimmed, so " uc" and "uc" count as the same channel and the second one is
            // skipped.
            channel = channel.trim();
            if (channel.isEmpty() || mChannelSdks.containsKey(channel)) {
                continue;
            }
            ChannelSdkBase sdk = newChannelSdk(activity, channel);
            if (sdk == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "渠道不存在：" + channel);
                continue;
            }
            // Each SDK keeps a forward wrapper of the init callback for the results it reports on
            // its own, such as handler messages.
            sdk.mIPritaTixCallback = forward(callback);
            mChannelSdks.put(channel, sdk);
            if (mChannelSdk == null) {
                mChannelSdk = sdk;
            }
        }
    }

    /**
     * 渠道 xx 对应 com.pritatix.sdk.channel.xx.XxSdkUser
     */
    private static ChannelSdkBase newChannelSdk(Activity activity, String channel) {
        try {
            // Only the first letter is upper-cased, so "uc" gives
            // com.pritatix.sdk.channel.uc.UcSdkUser and "abc_d" gives ...abc_d.Abc_dSdkUser.
            String clazz = ChannelService.class.getPackage().getName() + "." + channel + "."
                    + Character.toUpperCase(channel.charAt(0)) + channel.substring(1) + "SdkUser";
            Constructor<?> constructor = Class.forName(clazz).getConstructor(Activity.class, String.class);
            // The channel config is parsed and re-serialised, so a config that is not JSON throws
            // here and the channel is skipped like a missing class.
            String config = new JSONObject(SdkConfigManager.getInstanse().getChannelConfig(channel)).toString();
            return (ChannelSdkBase) constructor.newInstance(activity, config);
        } catch (Exception e) {
            // Any failure returns null: a missing class, a missing (Activity, String) constructor,
            // an exception in the constructor or a bad config.
            return null;
        }
    }

    /**
     * 公共初始化完成后初始化渠道，当前渠道的结果即服务的初始化结果
     */
    @Override
    public void update(Observable observable, Object data) {
        if (mChannelSdk == null) {
            initResult(false);
            return;
        }
        for (final ChannelSdkBase sdk : mChannelSdks.values()) {
            sdk.init(new Callable<Boolean>() {
                @Override
                public void call(Boolean result) {
                    // The other channels still initialise but their results are ignored. The check
                    // uses the current channel when the callback arrives, so a setChannel made
                    // before then changes which result counts.
                    if (sdk == mChannelSdk) {
                        initResult(result);
                    }
                }
            });
        }
    }

    private void initResult(boolean result) {
        // The result is stored before the callback runs, so the flag is already set when the
        // callback sees it.
        isServiceInit = result;
        if (mCallback != null) {
            mCallback.call(result);
        }
    }

    /**
     * 结果先交给 CallBackService（插件），再回调游戏
     */
    private IPritaTixCallback forward(final IPritaTixCallback callback) {
        return new IPritaTixCallback() {
            @Override
            public void loginCallBack(String result) {
                // Plugins receive the result and the original game callback before the game sees
                // the result.
                mCallBackService.loginCallBack(result, callback);
                callback.loginCallBack(result);
            }

            @Override
            public void payCallBack(String result) {
                mCallBackService.payCallBack(result, callback);
                callback.payCallBack(result);
            }

            @Override
            public void loginOutCallBack(String result) {
                mCallBackService.logoutCallBack(result, callback);
                callback.loginOutCallBack(result);
            }

            @Override
            public void quitCallBack(String result) {
                mCallBackService.quitCallBack(result, callback);
                callback.quitCallBack(result);
            }
        };
    }

    @Override
    public void setChannel(String channel) {
        // Unknown names are ignored and the current channel stays as it was.
        ChannelSdkBase sdk = mChannelSdks.get(channel);
        if (sdk != null) {
            mChannelSdk = sdk;
        }
    }

    @Override
    public void login(IPritaTixCallback callback) {
        if (mChannelSdk != null) {
            // A new forward wrapper is made for each call, so this call's game callback receives
            // the result.
            mChannelSdk.doSdkLogin(forward(callback));
        }
    }

    /**
     * 同一时间只处理一笔支付；参数无法处理时以支付失败回调
     */
    @Override
    public void pay(String orderInfo, IPritaTixCallback callback) {
        if (mChannelSdk == null) {
            return;
        }
        // The flag lives on each channel instance, so after setChannel another channel can start a
        // payment while the first one is still in progress.
        if (mChannelSdk.isPaying) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "支付进行中，忽略本次支付");
            return;
        }
        // The flag is set before doSdkPay, so a re-entrant pay call made during it is rejected;
        // payNotify clears it.
        mChannelSdk.isPaying = true;
        try {
            mChannelSdk.doSdkPay(orderInfo, forward(callback));
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "支付参数错误：" + orderInfo, e);
            // The handler reports the default failure memo and clears isPaying. It delivers the
            // result through the channel's mIPritaTixCallback rather than this call's callback.
            mChannelSdk.mHandler.sendEmptyMessage(BaseConstantUtil.MSG_PAY_FAIL);
        }
    }

    @Override
    public boolean logout(IPritaTixCallback callback) {
        if (mChannelSdk != null) {
            mChannelSdk.doSdkLogout(forward(callback));
        }
        // Always returns true, whether or not a channel handled the call.
        return true;
    }

    @Override
    public boolean quit(IPritaTixCallback callback) {
        if (mChannelSdk != null) {
            mChannelSdk.doSdkQuit(forward(callback));
        }
        // Also returns true whether or not a channel exists.
        return true;
    }

    @Override
    public void loginReport(String roleInfo, IPritaTixCallback callback) {
        // The superclass handling runs first, then the current channel's hook.
        super.loginReport(roleInfo, callback);
        if (mChannelSdk != null) {
            mChannelSdk.loginReport(roleInfo);
        }
    }

    @Override
    public void levelUpReport(String roleInfo, IPritaTixCallback callback) {
        super.levelUpReport(roleInfo, callback);
        if (mChannelSdk != null) {
            mChannelSdk.levelUpReport(roleInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every loaded channel is destroyed, not only the current one.
        for (ChannelSdkBase sdk : mChannelSdks.values()) {
            sdk.onDestroy();
        }
    }
}

