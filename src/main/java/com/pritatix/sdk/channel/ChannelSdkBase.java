/*
 * Base class for channel integrations. Subclasses wire up a channel's own SDK, while this class
 * runs the shared server steps and turns each outcome into JSON for the game. loginVerify posts to
 * the login URL and merges the Bundle returned by IChannelLoginData into the login result. For
 * payment, getPayParams and payFormat build the request body; generateOrder posts it, stores the
 * Bundle from IChannelPayData as mPayInfo and calls doChannelPay. Later handler messages end the
 * payment through payNotify, which reads the amount and order number from mPayInfo.
 * mIPritaTixCallback must be assigned before any result is reported.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道SDK基类：子类对接渠道SDK，基类负责服务端登录校验、创建订单，并把结果以JSON回调给游戏。
 * 登录结果 {status, memo, ...}（status 1 成功，负数见 BaseConstantUtil.STATUS_LOGIN_*）；
 * 支付结果 {status, money(分), pritatixNo, memo}；注销/退出结果 {status, memo}（"1" 成功，"2" 失败）。
 */
public abstract class ChannelSdkBase {
    /**
     * A response containing this text is treated as a network failure and passed to the game as
     * the memo instead of being parsed as JSON.
     */
    private static final String NET_ERROR = "您当前网络不佳，请稍后再试";

    protected Activity mActivity;
    /**
     * The constructor does not set this; ChannelService assigns it after construction, and every
     * result path calls it without a null check.
     */
    protected IPritaTixCallback mIPritaTixCallback;
    protected String mChannelNo;
    protected String mGame;
    /** 支付进行中，结束（退出支付、失败）后清除 */
    protected boolean isPaying = false;
    /** 当前订单（doChannelPay的参数），支付结果从中取金额和订单号 */
    private Bundle mPayInfo;

    /**
     * 主线程Handler：5 支付结束，6 支付失败，7 注销（Bundle可带 status "2" 与 memo），8 退出
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // getData returns an empty Bundle when none was attached, so the getString defaults
            // below apply to empty messages.
            Bundle data = msg.getData();
            switch (msg.what) {
                case BaseConstantUtil.MSG_PAY_SUCCESS:
                    // Reports STATUS_SUCCESS with a memo saying the pay screen was closed. Like
                    // every pay message, it clears isPaying through payNotify.
                    payNotify(BaseConstantUtil.STATUS_SUCCESS, "支付界面已关闭");
                    break;
                case BaseConstantUtil.MSG_PAY_FAIL:
                    // A sender may attach its own memo; otherwise the default failure text is
                    // used, as for the empty message ChannelService sends when doSdkPay throws.
                    payNotify(BaseConstantUtil.STATUS_FAIL, data.getString("memo", "支付失败"));
                    break;
                case BaseConstantUtil.MSG_LOGOUT:
                    // A missing status or memo falls back to the success values, so
                    // sendEmptyMessage(MSG_LOGOUT) is enough to report a normal logout.
                    mIPritaTixCallback.loginOutCallBack(result(data.getString("status", BaseConstantUtil.STATUS_SUCCESS), data.getString("memo", "注销成功")));
                    break;
                case BaseConstantUtil.MSG_QUIT:
                    // Quit always reports success and reads nothing from the Bundle.
                    mIPritaTixCallback.quitCallBack(result(BaseConstantUtil.STATUS_SUCCESS, "退出游戏"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @param config 渠道配置（JSON），子类按需读取
     */
    public ChannelSdkBase(Activity activity, String config) {
        mActivity = activity;
        // The game and channel numbers are read through PropertiesUtil once, here, and are added
        // to the verify and pay parameter maps.
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    public abstract void init(Callable<Boolean> cb);

    public abstract void doSdkLogin(IPritaTixCallback callBack);

    public abstract void doSdkLogout(IPritaTixCallback callBack);

    public abstract void doSdkPay(String orderInfo, IPritaTixCallback callBack);

    public abstract void doSdkQuit(IPritaTixCallback callBack);

    /**
     * 订单创建成功后调起渠道支付，payInfo 含 onGenerateOrder 返回的内容和 pritatixNo
     */
    public abstract void doChannelPay(Bundle payInfo);

    /**
     * No-op hooks. ChannelService calls them after its superclass handling, and subclasses
     * override them as needed.
     */
    public void loginReport(String userInfo) {
    }

    public void levelUpReport(String userInfo) {
    }

    public void onDestroy() {
    }

    /**
     * 登录校验的基础参数
     */
    protected Map<String, Object> getVerifyParams() {
        // Returns a fresh mutable map, so a subclass can add channel-specific keys before passing
        // it to loginFormat.
        Map<String, Object> params = new HashMap<>();
        params.put("game", mGame);
        params.put("channelNo", mChannelNo);
        return params;
    }

    protected String loginFormat(Map params) {
        // Builds a form-encoded body through formBody; a subclass can override this to send
        // another format.
        return formBody(params);
    }

    /**
     * 服务端登录校验：成功时把返回的用户数据交给 loginData，以其 Bundle 作为登录结果
     */
    protected void loginVerify(String params, final IChannelLoginData loginData) {
        // Each failure branch reports through loginFailNotify and returns, so the game gets
        // exactly one login result per response.
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLoginUrl(), params, new Callable<String>() {
            @Override
            public void call(String response) {
                if (PreCheck.isAnyBlank(response)) {
                    loginFailNotify(BaseConstantUtil.STATUS_LOGIN_RETURN_NULL, "登录校验无返回");
                    return;
                }
                if (response.contains(NET_ERROR)) {
                    loginFailNotify(BaseConstantUtil.STATUS_LOGIN_ERROR, response);
                    return;
                }
                JSONObject result;
                try {
                    JSONObject json = new JSONObject(response);
                    // Any status other than "success" counts as an auth failure. Its memo is the
                    // server's message, or an empty string when that is absent.
                    if (!"success".equals(json.optString("status"))) {
                        loginFailNotify(BaseConstantUtil.STATUS_LOGIN_AUTH_FAIL, json.optString("message"));
                        return;
                    }
                    // getJSONObject throws if data is missing or is not an object, which leads to
                    // the parse-exception branch. A null Bundle from onLoginVerify also ends up
                    // there.
                    Bundle bundle = loginData.onLoginVerify(toMap(json.getJSONObject("data")));
                    result = new JSONObject();
                    // The fixed keys are written first, so a key of the same name in the subclass
                    // Bundle, such as status, overwrites them.
                    result.put("status", 1);
                    result.put("memo", "登录成功");
                    result.put("channelNo", mChannelNo);
                    for (String key : bundle.keySet()) {
                        result.put(key, bundle.get(key));
                    }
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "登录数据解析异常", e);
                    loginFailNotify(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION, "登录数据解析异常");
                    return;
                }
                // This call sits outside the try, so an exception thrown by the game's callback is
                // not turned into a second, failed login result.
                mIPritaTixCallback.loginCallBack(result.toString());
            }
        });
    }

    /**
     * status is written here as a JSON number, while payNotify and result write strings, so the
     * game must accept both types.
     */
    protected void loginFailNotify(int code, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", code);
            json.put("memo", msg);
            mIPritaTixCallback.loginCallBack(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏的支付参数（JSON：amount 分、extInfo、roleId、userId 等），加上游戏和渠道号
     */
    protected Map<String, Object> getPayParams(String orderInfo) {
        // The previous order is cleared first, so a pay result sent before the new order exists
        // reports money 0 and no order number.
        mPayInfo = null;
        Map<String, Object> params = new HashMap<>();
        try {
            JSONObject json = new JSONObject(orderInfo);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep their JSON types here; formBody later turns each one into text with
                // String.valueOf.
                params.put(key, json.get(key));
            }
        } catch (Exception e) {
            // Malformed JSON is only logged. The returned map then holds just game and channelNo.
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "支付参数解析失败：" + orderInfo);
        }
        // These are put after the parsed keys, so they override any game or channelNo the game
        // sent.
        params.put("game", mGame);
        params.put("channelNo", mChannelNo);
        return params;
    }

    protected String payFormat(Map<String, Object> params) {
        return formBody(params);
    }

    /**
     * 服务端创建订单：成功时把签名信息交给 payData，加上订单号 pritatixNo 后调起 doChannelPay
     */
    protected void generateOrder(String params, final IChannelPayData payData) {
        // Every failure path calls payNotify, which clears isPaying so a new payment can start; on
        // success isPaying stays set until a handler message ends the payment.
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getPayUrl() + BaseConstantUtil.CREATE_ORDER_URL, params, new Callable<String>() {
            @Override
            public void call(String response) {
                if (PreCheck.isAnyBlank(response)) {
                    payNotify(BaseConstantUtil.STATUS_FAIL, "创建订单无返回");
                    return;
                }
                if (response.contains(NET_ERROR)) {
                    payNotify(BaseConstantUtil.STATUS_FAIL, response);
                    return;
                }
                Bundle bundle;
                try {
                    JSONObject json = new JSONObject(response);
                    if (!"success".equals(json.optString("status"))) {
                        payNotify(BaseConstantUtil.STATUS_FAIL, json.optString("message"));
                        return;
                    }
                    Map<String, String> signInfo = toMap(json.getJSONObject("data"));
                    bundle = payData.onGenerateOrder(signInfo);
                    // pritatixNo is copied from the server data even if the subclass left it out;
                    // if the key is missing, null is stored.
                    bundle.putString("pritatixNo", signInfo.get("pritatixNo"));
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "订单数据解析异常", e);
                    payNotify(BaseConstantUtil.STATUS_FAIL, "订单数据解析异常");
                    return;
                }
                // The order is stored before doChannelPay, so later handler messages can read the
                // amount and pritatixNo from it.
                mPayInfo = bundle;
                doChannelPay(bundle);
            }
        });
    }

    private void payNotify(String status, String memo) {
        // isPaying is cleared first, so the next pay call is accepted even if building or
        // delivering the JSON fails.
        isPaying = false;
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            // amount is read as a float and cut to an int, so 600.9 gives 600. A missing key or a
            // value of another type gives 0.
            json.put("money", mPayInfo == null ? 0 : (int) mPayInfo.getFloat("amount"));
            // getString returns null when the key is missing, and putting a null value removes the
            // key, so pritatixNo may be absent from the JSON.
            json.put("pritatixNo", mPayInfo == null ? "" : mPayInfo.getString("pritatixNo"));
            json.put("memo", memo);
            // The game callback runs inside the try, so an exception it throws is printed and not
            // propagated.
            mIPritaTixCallback.payCallBack(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String result(String status, String memo) {
        try {
            // Status stays a string, so status "2" with memo "x" gives {"status":"2","memo":"x"}.
            // The {} fallback only absorbs the checked JSONException that put declares.
            return new JSONObject().put("status", status).put("memo", memo).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns every value into text, so {"amount":600} maps amount to "600", and a
            // nested object becomes its JSON string.
            map.put(key, json.optString(key));
        }
        return map;
    }

    private static String formBody(Map<?, ?> params) {
        StringBuilder body = new StringBuilder();
        // Only values are URL-encoded as UTF-8, not keys, so {game=g1, memo=a b} becomes
        // game=g1&memo=a+b, in HashMap iteration order.
        try {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Maps the verified server data to the extra fields added to the login result.
     */
    public interface IChannelLoginData {
        Bundle onLoginVerify(Map<String, String> userData);
    }

    /**
     * Maps the order sign data to the Bundle passed to doChannelPay; payNotify later reads amount
     * from it as a float.
     */
    public interface IChannelPayData {
        Bundle onGenerateOrder(Map<String, String> signInfo);
    }
}
