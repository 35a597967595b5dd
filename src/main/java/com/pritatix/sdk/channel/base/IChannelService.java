/*
 * Declares what a channel integration offers the game: setup, login and account actions, payment,
 * role and event reports, social and leaderboard features, and forwarding of Activity lifecycle
 * and input callbacks. Most results come back through IPritaTixCallback or a typed Callable rather
 * than as return values. Only the device, properties and state queries and logout and quit return
 * something directly.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

public interface IChannelService {

    /**
     * Takes a general IPritaTixCallback and also a Callable<Boolean> for the init outcome; isInit
     * can be queried afterwards.
     */
    void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initCallback);

    void activate(IPritaTixCallback callBack);

    @Deprecated
    void fastRegister(IPritaTixCallback callBack);

    void showAchievements(String leaderboard);

    void unlockAchievement(String achievementId, String message, int currentSteps);

    void showLeaderboards(String leaderboard);

    void submitScore(String leaderboard, String userId, long score);

    void wxLogin(IPritaTixCallback callBack);

    void qqLogin(IPritaTixCallback callBack);

    void loginReport(String userInfo, IPritaTixCallback callBack);

    void levelUpReport(String userInfo, IPritaTixCallback callBack);

    void createRoleReport(String userInfo, IPritaTixCallback callBack);

    void pay(String orderInfo, IPritaTixCallback callBack);

    void pritatixLogin(IPritaTixCallback callBack);

    /**
     * There are two switchAccount overloads: this one takes a switchType string and the next one
     * takes none.
     */
    void switchAccount(String switchType, IPritaTixCallback callBack);

    void switchAccount(IPritaTixCallback callBack);

    void bindAccount(IPritaTixCallback callBack);

    void unbindAccount(IPritaTixCallback callBack);

    void bindPhone(IPritaTixCallback callBack);

    void upgradePhone(IPritaTixCallback callBack);

    void rechargeList(IPritaTixCallback callBack);

    @Deprecated
    void helperUnLogin(IPritaTixCallback callBack);

    void spendingList(IPritaTixCallback callBack);

    @Deprecated
    void security(IPritaTixCallback callBack);

    /**
     * The no-argument form returns device information as one string, while the keyed overload
     * below looks up a single entry.
     */
    String getDeviceInfo();
    // 查询设备信息
    String getDeviceInfo(String key);

    void login(IPritaTixCallback callBack);

    @Deprecated
    void modifyPwd(IPritaTixCallback callBack);

    @Deprecated
    void findPwd(IPritaTixCallback callBack);

    @Deprecated
    void register(IPritaTixCallback callBack);

    void realNameAuth(Callable callback);

    void cloudLogin(String userInfo);

    void loginNotify(String param);

    /**
     * The order status and the channel extra info come back as strings through the Callable, not
     * as return values.
     */
    void getPayOrderStatus(String payOrder, Callable<String> callback);

    void getChannelExtInfo(String key, String value, Callable<String> callable);

    // 提交服务端请求
    void request(String url, String requestData, Callable<String> callable);

    // 使用客服功能后需要调起的界面
    void showHelpPage();

    String getPropertiesValue(String key);

    void eventReport(String eventId, String eventLabel, String eventMap);

    //事件上报（带回调方法）
    void eventReport(String eventId, String eventLabel, String eventMap, Callable<Object> callable);

    /**
     * There are three start overloads; the single-string form and the form with the Callable in
     * the middle are deprecated, which leaves start(key, value, callable) as the one in current
     * use.
     */
    @Deprecated
    void start(String valueMap, Callable<Object> callable);

    void start(String key, String value, Callable callable);

    @Deprecated
    void start(String key, Callable callable, String value);

    /**
     * connect and disconnect report an Integer through their Callable, while close takes only a
     * code and reports nothing back.
     */
    void connect(String url, Callable<Integer> callable);

    void disconnect(String code, Callable<Integer> callable);

    void close(String code);

    //自定义分享事件
    void share(String type, String extra, Callable<String> callable);

    //自定义邀请事件
    void invite(String type, String extra, Callable<String> callable);

    boolean isInit();

    void destroy();

    /**
     * These methods mirror the hosting Activity's lifecycle, so each is meant to be called from
     * the matching Activity callback in the same order.
     */
    void onStart();

    void onResume();

    void onRestart();

    void onStop();

    void onPause();

    /**
     * logout and quit return a boolean and also notify the callback.
     */
    boolean logout(IPritaTixCallback callBack);

    boolean quit(IPritaTixCallback callBack);

    void showBindAccountPage();

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    /**
     * The parameters match Activity.onRequestPermissionsResult and onActivityResult, so the
     * Activity can pass them through unchanged.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void showWebView(String url);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    /**
     * Touch events are passed in one at a time with no return value, so an implementation cannot
     * mark one as consumed.
     */
    void dispatchTouchEvent(MotionEvent event);

    void accountCenter(IPritaTixCallback callBack);

    void helper(String code, String serviceId, String outerUrl, IPritaTixCallback callBack);

    // 协议
    void protocol(IPritaTixCallback callBack);
}
