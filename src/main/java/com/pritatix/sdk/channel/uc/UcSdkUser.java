/*
 * Connects the game to the UC game SDK as one channel on top of ChannelSdkBase. init registers
 * eventReceiver and starts the UC SDK. The game learns the outcome only when the receiver's init
 * events set isInit and call mCallback, and doSdkLogin refuses to run until that has happened.
 * Login, payment, logout and exit results also arrive as UC events, which become server
 * verification or mHandler messages. doSdkPay first requests a signed order and doChannelPay hands
 * it to UC. onDestroy unregisters the receiver unless init closed the Activity early.
 */
package com.pritatix.sdk.channel.uc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCLogLevel;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.NetUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class UcSdkUser extends ChannelSdkBase {

    /**
     * Names the properties file, kept in the FOLDER directory on external storage, that records
     * which users reportMoveUserData has already reported.
     */
    private static String FILE_NAME = "temp.properties";
    private static String FOLDER = ".ltuc";
    private UCGameSdk ucGameSdk;
    /**
     * Holds the UC channel settings from SdkConfigManager; its appId serves both as the UC game id
     * in init and as gameId during login verification.
     */
    private Map<String, Object> configMap;
    public Callable<Boolean> mCallback;
    /**
     * Only the init-success event sets this, and init failure clears it; doSdkLogin checks it
     * before calling UC.
     */
    private boolean isInit = false;
    /**
     * Becomes true when init closed the Activity because of FLAG_ACTIVITY_BROUGHT_TO_FRONT;
     * onDestroy then skips unregistering, since the receiver was never registered.
     */
    public boolean mRepeatCreate = false;

    public UcSdkUser(Activity activity, String config) {
        super(activity, config);
    }

    @Override
    public void doSdkQuit(IPritaTixCallback callBack) {
        this.mIPritaTixCallback = callBack;
        try {
            ucGameSdk.exit(mActivity, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Without UC's exit dialog the game quits at once.
            mHandler.sendEmptyMessage(BaseConstantUtil.MSG_QUIT);
        }
    }

    @Override
    public void init(Callable<Boolean> cb) {
        try {
            mCallback = cb;
            configMap = SdkConfigManager.getInstanse().getChannelConfig("uc");
            Intent intent = mActivity.getIntent();
            // 检测首次launch Activity设置了FLAG_ACTIVITY_BROUGHT_TO_FRONT。
            int checkFlag = intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
            // In this branch mCallback is never called, so the game gets no init result; the
            // Activity closes and the user is asked to reopen the game.
            if (checkFlag != 0) {
                String hintTxt = "请重新打开游戏（onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT）";
                Toast.makeText(mActivity, hintTxt, Toast.LENGTH_SHORT).show();
                mRepeatCreate = true;
                mActivity.finish();
                return;
            }

            ucGameSdk = UCGameSdk.defaultSdk();
            // 注册SDK事件监听器.
            ucGameSdk.registerSDKEventReceiver(eventReceiver);

            // 创建初始化参数信息
            ParamInfo gameParamInfo = new ParamInfo();
            // appId is converted through its string form, so a missing or non-numeric value throws
            // here and lands in the catch, which reports init failure.
            gameParamInfo.setGameId(Integer.valueOf(String.valueOf(configMap.get("appId"))));
            gameParamInfo.setEnablePayHistory(true);
            gameParamInfo.setEnableUserChange(true);

            // Only the property value "0" selects landscape; any other value, including a missing
            // one, gives portrait.
            if ("0".equals(PropertiesUtil.getPropertiesValue("screenOrientation"))) { //  横屏
                gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
            } else {
                gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
            }

            SDKParams sdkParams = new SDKParams();

            String mode = PropertiesUtil.getPropertiesValue("mode");
            boolean isDebug = mode != null && "1".equals(mode);
            // Passes the launch Intent's data URI string on to UC.
            sdkParams.put("pullup_info", intent.getDataString());
            sdkParams.put("logLevel", UCLogLevel.DEBUG);
            sdkParams.put("debugMode", isDebug);
            sdkParams.put("gameParams", gameParamInfo);
            sdkParams.put("game_had_request_permission", false);
            // This call returns before setup finishes; the result reaches eventReceiver later,
            // which sets isInit and calls mCallback.
            ucGameSdk.initSdk(mActivity, sdkParams);
        } catch (Exception e) {
            isInit = false;
            if (mCallback != null) {
                mCallback.call(false);
            }
            Toast.makeText(mActivity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
        }
    }

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        // 初始化成功
        @Subscribe(event = 1)
        private void onInitSucc() {
            isInit = true;
            if (mCallback != null) {
                mCallback.call(true);
            }
        }

        // 初始化失败
        @Subscribe(event = 2)
        private void onInitFailed(String message) {
            isInit = false;
            if (mCallback != null) {
                mCallback.call(false);
            }
            String msg = "初始化失败:" + message;
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }

        // 登录成功
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // Adds the UC session id to the base verification parameters and sends them for
            // verification; the callback below turns the verified user data into the login bundle.
            Map verifyParams = getVerifyParams();
            verifyParams.put("sid", sid);
            verifyParams.put("gameId", configMap.get("appId"));
            loginVerify(loginFormat(verifyParams), new IChannelLoginData() {
                @Override
                public Bundle onLoginVerify(Map<String, String> userData) {
                    Bundle bundle = new Bundle();
                    // accountId wins, and userId is used only when accountId is empty.
                    String userId = userData.get("accountId");
                    if (TextUtils.isEmpty(userId)) {
                        userId = userData.get("userId");
                    }
                    bundle.putString("userId", userId);
                    String creator = userData.get("creator");
                    // A creator of "WDJ" switches mChannelNo for this session, and the user is
                    // reported through reportMoveUserData only when mGame is also "wd".
                    if (!TextUtils.isEmpty(creator) && "WDJ".equals(creator)) {
                        mChannelNo = "120002";
                        if ("wd".equals(mGame)) {
                            reportMoveUserData(userId, mChannelNo);
                        }
                    }
                    return bundle;
                }
            });
        }

        // 登录失败
        @Subscribe(event = 5)
        private void onLoginFailed(String message) {
            loginFailNotify(-1, message);
        }

        // 支付成功
        @Subscribe(event = 7)
        private void onPaySucc(OrderInfo orderInfo) {
        }

        // 注销成功
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            mHandler.sendEmptyMessage(BaseConstantUtil.MSG_LOGOUT);
        }

        // 注销失败
        @Subscribe(event = 14)
        private void onLogoutFailed() {
            // Uses the same MSG_LOGOUT id as success but attaches status "2" and a memo, so the
            // handler can tell a failure from the data-less success message.
            Message msg = mHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("status", "2");
            data.putString("memo", "注销失败，请重试");
            msg.setData(data);
            msg.what = BaseConstantUtil.MSG_LOGOUT;
            mHandler.sendMessage(msg);
        }

        // 退出成功
        @Subscribe(event = 15)
        private void onExitSucc() {
            mHandler.sendEmptyMessage(BaseConstantUtil.MSG_QUIT);
        }

        // 取消退出
        @Subscribe(event = 16)
        private void onExitCanceled() {
        }

        // 用户退出支付
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            mHandler.sendEmptyMessage(5);
            // Clears isPaying after the user leaves the payment page.
            isPaying = false;
        }
    };

    /**
     * Reports each user at most once per device. The key is the source channel number followed by
     * the user id; channel "120002" and user "42" give "12000242". A stored value of "1" means the
     * report has already gone out.
     */
    private void reportMoveUserData(String sid, String sourceChannelNo) {
        try {
            String gift = "165";
            String parentPath = Environment.getExternalStorageDirectory()
                    + File.separator + FOLDER;
            File f = new File(parentPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            sid = sourceChannelNo + sid;
            Properties prop = PropertiesUtil.loadConfig(parentPath, FILE_NAME);
            String result = prop.getProperty(sid);
            if (!TextUtils.isEmpty(result)) {
                if ("1".equals(result)) {
                    return;
                }
            }
            final String param_sid = sid;
            final String param_gift = gift;
            final String param_channelNo = sourceChannelNo;
            // Runs the IP lookup and HTTP post on a new thread, so the caller's thread is not
            // blocked by network work.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String clientIp = NetUtil.getIp(mActivity);
                        String key = "GIFT_SIGN_KEY_PLACEHOLDER";
                        // The signature is the lowercase MD5 of sid, gift, client IP and the fixed
                        // key, joined in that order.
                        String sign_key = param_sid + param_gift + clientIp + key;
                        String sign = MD5Util.getMD5(sign_key).toLowerCase();
                        final String usedEndDate = "20371231235959";
                        String params = "sid=" + param_sid + "&gift="
                                + param_gift + "&ip=" + clientIp + "&sign="
                                + sign + "&usedEndDate=" + usedEndDate
                                + "&channelNo=" + param_channelNo;
                        String returnDataStr = HttpUtils.post(SdkConfigManager.getInstanse().getUrlApi("report"), params);
                        int ret = new JSONObject(returnDataStr)
                                .getInt("result");
                        // Result codes 0 and 1 both mark the key as done, so later logins skip the
                        // report; any other code or an exception leaves it unmarked, so the report
                        // is tried again next time.
                        if (ret == 0 || ret == 1) {
                            prop.setProperty(param_sid, "1");
                            PropertiesUtil.saveConfig(parentPath, FILE_NAME, prop);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception ex) {
        }
    }

    /**
     * 登录
     */
    @Override
    public void doSdkLogin(IPritaTixCallback callBack) {
        mIPritaTixCallback = callBack;
        // If no init-success event has arrived, the call fails at once through loginFailNotify and
        // never reaches UC.
        if (!isInit) {
            loginFailNotify(BaseConstantUtil.STATUS_LOGIN_UN_INIT, "初始化未完成，请稍后再试~");
            return;
        }
        // 调用用户中心
        try {
            // The login result arrives later as the login-success or login-failure event, not as a
            // return value.
            ucGameSdk.login(mActivity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doSdkLogout(IPritaTixCallback callBack) {
        mIPritaTixCallback = callBack;
        // 退出账号,切换账号
        try {
            // Success and failure come back as logout events; only an exception thrown here is
            // reported straight away with status "2".
            ucGameSdk.logout(mActivity, null);
        } catch (Exception e) {
            Message msg = mHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("status", "2");
            data.putString("memo", "注销异常，请重试");
            msg.setData(data);
            msg.what = BaseConstantUtil.MSG_LOGOUT;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void doSdkPay(final String orderInfo, IPritaTixCallback callBack) {
        mIPritaTixCallback = callBack;
        // Amount, extInfo, roleId and userId are read before the order request and later combined
        // with the returned signType, sign and notifyUrl; doChannelPay reads the same keys.
        // String.valueOf turns a missing entry into "null", so a missing amount makes
        // Float.valueOf throw.
        Map<String, Object> payInfo = getPayParams(orderInfo);
        final float amount = Float.valueOf(String.valueOf(payInfo.get("amount")));
        final String extInfo = String.valueOf(payInfo.get("extInfo"));
        final String roleId = String.valueOf(payInfo.get("roleId"));
        final String userId = String.valueOf(payInfo.get("userId"));
        generateOrder(payFormat(payInfo), new IChannelPayData() {
            @Override
            public Bundle onGenerateOrder(Map<String, String> signInfo) {
                Bundle bundle = new Bundle();
                bundle.putFloat("amount", amount);
                bundle.putString("extInfo", extInfo);
                bundle.putString("roleId", roleId);
                bundle.putString("userId", userId);
                bundle.putString("signType", signInfo.get("signType"));
                bundle.putString("sign", signInfo.get("sign"));
                bundle.putString("notifyUrl", signInfo.get("notifyUrl"));
                return bundle;
            }
        });
    }

    @Override
    public void doChannelPay(Bundle payInfo) {
        String userId = payInfo.getString("userId");
        String roleId = payInfo.getString("roleId");
        String pritatixNo = payInfo.getString("pritatixNo");
        // signType falls back to "MD5" and notifyUrl to an empty string when absent; an empty
        // notifyUrl is left out of the UC parameters.
        String signType = payInfo.getString("signType", "MD5");
        String sign = payInfo.getString("sign");
        String notifyUrl = payInfo.getString("notifyUrl", "");

        float amount = payInfo.getFloat("amount");
        // 分转元，最多保留两位小数
        float money = amount / 100f;
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String payCount = decimalFormat.format(money);
        SDKParams sdkParams = new SDKParams();
        // 购买的游戏区服roleId
        sdkParams.put("roleId", roleId);
        // 购买的金额
        sdkParams.put("amount", payCount);
        // 此次交易的cpOrderId 务必保证商户订单随机或是唯一的
        sdkParams.put("cpOrderId", pritatixNo);
        // 当前用户的userId
        sdkParams.put("accountId", userId);
        sdkParams.put("signType", signType);
        sdkParams.put("sign", sign);
        if (!TextUtils.isEmpty(notifyUrl)) {
            sdkParams.put("notifyUrl", notifyUrl);
        }
        try {
            ucGameSdk.pay(mActivity, sdkParams);
        } catch (Exception e) {
            // If the pay call throws, the handler gets message 6, while a user leaving the payment
            // page sends 5 from the receiver.
            mHandler.sendEmptyMessage(6);
        }
    }

    @Override
    public void loginReport(String userInfo) {
        // Login and level-up reports both send the same role snapshot to UC.
        submitRoleData(userInfo);
    }

    @Override
    public void levelUpReport(String userInfo) {
        submitRoleData(userInfo);
    }


    private void submitRoleData(String userInfo) {
        try {
            JSONObject json = new JSONObject(userInfo);
            String roleId = json.optString("roleId");
            String roleName = json.optString("roleName");
            String roleLevel = json.optString("roleLevel");
            String zoneId = json.optString("zoneId");
            String zoneName = json.optString("zoneName");
            // optLong gives 0 when roleCTime is absent.
            long roleCTime = json.optLong("roleCTime");
            if (TextUtils.isEmpty(roleName)) {
                roleName = "默认用户";
            }
            // 角色信息的json
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("roleId", roleId);
            sdkParams.put("roleName", roleName);
            // roleLevel must be numeric: an empty or non-numeric level throws here, the catch logs
            // it, and nothing is submitted for that report.
            sdkParams.put("roleLevel", Long.parseLong(roleLevel));
            sdkParams.put("roleCTime", roleCTime);
            sdkParams.put("zoneId", zoneId);
            sdkParams.put("zoneName", zoneName);
            ucGameSdk.submitRoleData(mActivity, sdkParams);
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        if (mRepeatCreate) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "onDestroy is repeat activity!");
            return;
        }

        // 解注册SDK事件监听器.
        try {
            ucGameSdk.unregisterSDKEventReceiver(eventReceiver);
        } catch (Exception e) {
        }
    }
}
