/*
 * Holds one process-wide set of SDK settings: service URLs, two switches, and per-name channel,
 * plugin, pay and resource config. It also has helpers for privacy-policy consent and two log
 * reports. initConfig first builds a local config from a saved, signature-checked file or from an
 * encrypted properties entry. On a background thread it then fetches a signed config from the
 * server, applies whichever config is ready in time through parseSdkConfig, and saves a newer
 * server copy for the next start. The getters read what parseSdkConfig filled, so they give null
 * or nothing until initConfig or loadLocalSdkConfig has run. Consent is kept in shared preferences
 * and in encrypted per-game record files, and dealPrivacy shows the policy dialog when needed
 * before opening the game activity named in string resources.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.DeviceInfoBean;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.bean.SdkConfig;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkConfigManager {

    public static final String SDKCONFIG_SAVE_FILE = "sdkconfig.txt";
    public static final String LOCAL_PERMISSIONS_KEY = "local_permissions_key";
    /**
     * Codes passed to the initConfig callback. STATUS_INVALID is sent when no local config can be
     * built, otherwise STATUS_SUCCESS is sent; initConfig never sends STATUS_FAIL.
     */
    public static final int STATUS_FAIL = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_INVALID = 2;
    /**
     * Milliseconds, counted from the first fetch attempt in initConfig; a failed attempt after
     * this long makes it fall back to the local config.
     */
    public static final int TIMEOUT_DEFAULT = 3000;
    private final String mGame;  // 游戏标识
    private final String mChannelNo; // 渠道号
    private String mPlatform; //渠道型号
    /**
     * Starts as an empty string, so getOaid returns non-null before setMoaid is called.
     */
    private String mOaid = "";
    /**
     * Set only at the end of initConfig's background thread, so getApkSign returns null until that
     * thread finishes.
     */
    private String mApkSign;

    /**
     * parseSdkConfig fills these maps by config name without clearing them first. A second parse
     * overwrites keys with the same name and keeps all the others.
     */
    private Map<String, String> mUrlApiMap = new HashMap<>();//存放默认API地址
    private Map<String, String> mPlugConfigMap = new HashMap<>();//存放插件配置信息
    private Map<String, String> mChannelConfigMap = new HashMap<>();//存放渠道配置信息
    private Map<String, String> mPayConfigMap = new HashMap<>();//存放支付配置信息
    private Map<String, String> mValueConfigMap = new HashMap<>();//存放参数型配置信息

    /**
     * Config from the saved file or the properties entry. initConfig reuses it when already set
     * and compares its token with the server's to decide whether to save.
     */
    private SdkConfig mLocalSdkConfig;

    private String loginUrl;  // 登陆地址
    private String payUrl;                 //支付地址
    private String accountUrl;              // 账号地址
    private String kernelUrl;                  //账号中心地址
    /**
     * parseSdkConfig does not fill this; only setLogmonitorUrl does, yet both report methods build
     * their URLs from it.
     */
    private String logmonitorUrl;               //日志监控地址
    private String logUrl;                  //日志地址
    private String helpUrl;                // 帮助中心地址
    private String bbsUrl;                  //论坛中心地址
    private String backupLoginUrl1;    //登陆备用地址1
    private String backupLoginUrl2;    //登陆备用地址2
    private String backupPayUrl1; // 支付备用地址1
    private String backupPayUrl2;             //支付备用地址2
    private String recordBattery;   //是否记录电池信息
    private String checkSim;   //是否校验sim卡信息

    /**
     * Loaded on first use by getPrivacyPermissionMap and cached from then on.
     */
    public Map<String, PrivacyPermissionBean> mPrivacyPermission;
    private int mOaidCode;
    private Map<String, String> appInfo;
    private DeviceInfoBean deviceInfoBean;
    /**
     * Stays false until setSupportOversea(true) is called.
     */
    private boolean supportOversea;//是否支持海外，不初始化就不支持海外

    /**
     * Game id and channel number are read from the properties once here and stay fixed for the
     * life of the singleton.
     */
    private SdkConfigManager() {
        mGame = PropertiesUtil.getPropertiesValue("game");
        mChannelNo = PropertiesUtil.getPropertiesValue("channelType");
    }

    public static SdkConfigManager getInstanse() {
        return SdkConfigManagerHolder.INSTANCE;
    }

    /**
     * INSTANCE is created when this holder class is first loaded, which happens on the first
     * getInstanse call. JVM class initialization makes that happen only once.
     */
    private static class SdkConfigManagerHolder {
        private static final SdkConfigManager INSTANCE = new SdkConfigManager();
    }

    /**
     * 联网三秒检查SDK配置信息
     * 1、获取配置文件，无网络，判断文件是否存在
     * 1、存在，使用配置文件（默认）
     * 2、不存在，使用本地配置信息（最新）
     * 2、有网络，在三秒内拉取到信息
     * 1、验证成功，使用服务器配置信息（默认）
     * 2、验证失败，使用本地配置信息（最新）
     * 3、三秒外没拉取到信息，验证文件是否存在
     * 1、存在，使用配置文件（默认）
     * 2、不存在，使用本地配置信息（最新）
     */
    public void initConfig(final Context context, final Callable<Integer> callback) {
        // All of the work below runs on this new thread, the callback included, so a caller that
        // touches UI in the callback must switch threads itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取本地缓存信息
                if (mLocalSdkConfig == null) {
                    mLocalSdkConfig = getLocalSdkConfig(context);
                }
                // Neither the saved file nor the properties entry gave a config that could be
                // decrypted and parsed.
                if (mLocalSdkConfig == null) {
                    if (callback != null) {
                        callback.call(STATUS_INVALID);
                    }
                    return;
                }
                // The request URL is sdkConfigUrl, then the game id, then the value of the
                // property named game id plus "_version", joined by slashes.
                String token = PropertiesUtil.getPropertiesValue(mGame + "_version");
                String sdkConfigUrl = PropertiesUtil.getPropertiesValue("sdkConfigUrl");
                if (TextUtils.isEmpty(sdkConfigUrl)) {
                    // Used only when the properties have no sdkConfigUrl entry.
                    sdkConfigUrl = AesUtil.decrypt("l0o+sf9jL0J6xYkhMqOHIuskVyzZ52W9hmBhoYvw9cM=");
                }
                StringBuffer url = new StringBuffer();
                url.append(sdkConfigUrl).append("/").append(mGame).append("/").append(token);
                long startTime = new Date().getTime();
                boolean isCalled = false;//是否已经回调了
                String str = "";
                SdkConfig sdkConfig = null;
                // Up to three attempts with no pause between them. Trace: attempt 1 fails after
                // 3.5 s, so the local config is applied and the callback fires. Attempt 2 then
                // succeeds; it is not applied, the loop breaks, and the response is saved below
                // for the next start. If all attempts fail quickly, the local config is applied
                // only after the third failure.
                for (int i = 0; i < 3; i++) {
                    str = HttpUtils.get(url.toString(), "");
                    sdkConfig = verifyAndGetConfig(str);

                    if (sdkConfig == null) {
                        if (!isCalled) {
                            // A failure leads to the local config once the third attempt is
                            // reached or TIMEOUT_DEFAULT has passed. Either way the callback gets
                            // STATUS_SUCCESS exactly once per run.
                            if (i == 2 || new Date().getTime() - startTime >= TIMEOUT_DEFAULT) {//失败且超时或者失败且次数3都返回local信息
                                //超时
                                parseSdkConfig(mLocalSdkConfig);
                                isCalled = true;
                                if (callback != null) {
                                    callback.call(STATUS_SUCCESS);
                                }
                            }
                        }
                    } else { //返回正常信息
                        // A config that comes after the local one was already used is only saved.
                        if (!isCalled) {
                            parseSdkConfig(sdkConfig);
                            if (callback != null) {
                                callback.call(STATUS_SUCCESS);
                            }
                        }
                        break;
                    }
                }
                // Saves the raw response rather than the parsed object, so getLocalSdkConfig can
                // rerun the same token check on it. Nothing is written when every attempt failed
                // or when the server token equals the local one.
                if (sdkConfig != null && !sdkConfig.getToken().equals(mLocalSdkConfig.getToken())) {

                    String path = context.getFilesDir().getPath() + "/pritatixSdk";
                    try {
                        FileUtil.saveData(str, path, SDKCONFIG_SAVE_FILE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Computed after the config work, so the callback may run before this field is
                // set.
                mApkSign = ApkUtil.getApkFileSign(context);
            }
        }).start();
    }

    /**
     * Returns null for a missing or network-error response, for JSON without "token" or
     * "SdkConfig", or when the MD5 of the SdkConfig string plus BaseConstantUtil.G_1 differs from
     * token. It also returns null when decryption fails or the decrypted JSON cannot be parsed.
     */
    private SdkConfig verifyAndGetConfig(String str) {
        //失败
        if (str == null || str.contains("您当前网络不佳，请稍后再试")) {
            return null;
        }
        //对网络返回信息验证
        Map<String, Object> map = JsonUtil.fromJson(str);
        if (map == null || map.get("token") == null || map.get("SdkConfig") == null) {
            return null;
        }
        String token = map.get("token").toString();
        String origin = map.get("SdkConfig").toString();
        String md5 = MD5Util.getMD5(origin + BaseConstantUtil.G_1);
        if (md5 == null || !md5.equals(token)) {
            return null;
        }
        String configJsonStr = DesUtil.decryptConfig(origin);
        if (configJsonStr == null) {
            return null;
        }

        SdkConfig sdkConfig = null;
        try {
            sdkConfig = JsonUtil.getInstance().fromJson(configJsonStr, SdkConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sdkConfig != null) {
            // The token is kept on the result so initConfig can compare it with the local config's
            // token.
            sdkConfig.setToken(token);
        }
        return sdkConfig;
    }

    /**
     * 优先获取保存的文件，如果不存在就获取客户端配置文件内容
     */
    private SdkConfig getLocalSdkConfig(Context context) {
        SdkConfig localSdkConfig = null;
        // Same directory and file name that initConfig writes to.
        String path = context.getFilesDir().getPath() + "/pritatixSdk";
        String configStr = "";
        try {
            configStr = FileUtil.loadData(path, SDKCONFIG_SAVE_FILE);
            // A saved file goes through the same signature check as a network response, so a
            // damaged or edited file falls through to the properties entry.
            localSdkConfig = verifyAndGetConfig(configStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (localSdkConfig == null) {
            // The properties entry keyed by the game id holds the encrypted config. It is not
            // signature-checked, but it gets a token from the same MD5 formula, so an identical
            // server copy gives an equal token and is not re-saved.
            String localConfigStr = PropertiesUtil.getPropertiesValue(mGame);
            String configJsonStr = DesUtil.decryptConfig(localConfigStr);
            if (configJsonStr != null) {
                try {
                    localSdkConfig = JsonUtil.getInstance().fromJson(configJsonStr, SdkConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (localSdkConfig != null) {
                    localSdkConfig.setToken(MD5Util.getMD5(localConfigStr + BaseConstantUtil.G_1));
                }
            }
        }
        return localSdkConfig;
    }

    /**
     * 加载配置文件
     */
    private void parseSdkConfig(SdkConfig sdkConfig) {
        // Each plain field is overwritten on every call, even with null when the config lacks that
        // value.
        payUrl = sdkConfig.getPayUrl();
        loginUrl = sdkConfig.getLoginUrl();
        accountUrl = sdkConfig.getAccountUrl();
        kernelUrl = sdkConfig.getKernelUrl();
        logUrl = sdkConfig.getLogUrl();
        helpUrl = sdkConfig.getHelpUrl();
        bbsUrl = sdkConfig.getBbsUrl();
        backupLoginUrl1 = sdkConfig.getBackupLoginUrl1();
        backupLoginUrl2 = sdkConfig.getBackupLoginUrl2();
        backupPayUrl1 = sdkConfig.getBackupPayUrl1();
        backupPayUrl2 = sdkConfig.getBackupPayUrl2();
        recordBattery = sdkConfig.getRecordBattery();
        checkSim = sdkConfig.getCheckSim();
        // Each array is optional; a null array leaves its map as it was.
        SdkConfig.Config[] arrayUrl = sdkConfig.getUrlApis();
        if (arrayUrl != null) {
            for (SdkConfig.Config config : sdkConfig.getUrlApis()) {
                mUrlApiMap.put(config.getName(), config.getValue());
            }
        }
        if (sdkConfig.getChannels() != null) {
            for (SdkConfig.Config config : sdkConfig.getChannels()) {
                mChannelConfigMap.put(config.getName(), config.getValue());
            }
        }
        if (sdkConfig.getPlugs() != null) {
            for (SdkConfig.Config config : sdkConfig.getPlugs()) {
                mPlugConfigMap.put(config.getName(), config.getValue());
            }
        }
        if (sdkConfig.getPayWays() != null) {
            for (SdkConfig.Config config : sdkConfig.getPayWays()) {
                mPayConfigMap.put(config.getName(), config.getValue());
            }
        }
        if (sdkConfig.getResValues() != null) {
            for (SdkConfig.Config config : sdkConfig.getResValues()) {
                mValueConfigMap.put(config.getName(), config.getValue());
            }
        }
    }

    /**
     * Synchronous alternative to initConfig. It applies only the local config, makes no network
     * call, and leaves all fields untouched when no config can be built.
     */
    public void loadLocalSdkConfig(Context context) {
        //获取本地缓存信息
        mLocalSdkConfig = getLocalSdkConfig(context);
        if (mLocalSdkConfig == null) {
            return;
        }
        parseSdkConfig(mLocalSdkConfig);
    }


    public String getUrlApi(String name) {
        return mUrlApiMap.get(name);
    }

    public void setUrlApi(String name, String value) {
        mUrlApiMap.put(name, value);
    }

    /**
     * 优先获取配置中的参数信息，没有再读取strings
     */
    public String getResValue(Context context, String name) {
        // A config value is used only when it is non-empty; a missing or empty one falls back to
        // the string resource of the same name.
        if (!TextUtils.isEmpty(mValueConfigMap.get(name))) {
            return mValueConfigMap.get(name);
        }
        return ResUtil.getString(context, name);
    }

    public Map<String, Object> getChannelConfig(String name) {
        // The stored value is a JSON object string. A missing name or an unparseable value gives a
        // new empty map after a debug log, so callers never get null.
        Map<String, Object> maps = JsonUtil.fromJson(mChannelConfigMap.get(name));
        if (maps == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, name + "渠道获取配置参数失败");
            return new HashMap<>();
        }
        return maps;
    }

    public Map<String, Object> getPlugConfig(String name) {
        // Same lookup and empty-map fallback as getChannelConfig, over the plugin entries.
        Map<String, Object> maps = JsonUtil.fromJson(mPlugConfigMap.get(name));
        if (maps == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未配置" + name);
            return new HashMap<>();
        }
        return maps;
    }

    public Map<String, Object> getPayConfig(String name) {
        // Same lookup and empty-map fallback as getChannelConfig, over the pay-way entries.
        Map<String, Object> maps = JsonUtil.fromJson(mPayConfigMap.get(name));
        if (maps == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, name + "支付方式获取配置参数失败");
            return new HashMap<>();
        }
        return maps;
    }

    public void setRecordBattery(String recordBattery) {
        this.recordBattery = recordBattery;
    }

    public String getRecordBattery() {
        return recordBattery;

    }

    public String getCheckSim() {
        return checkSim;
    }

    public void setCheckSim(String checkSim) {
        this.checkSim = checkSim;
    }

    public String getPayUrl() {
        return payUrl;

    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    public String getKernelUrl() {
        return kernelUrl;
    }

    public void setKernelUrl(String kernelUrl) {
        this.kernelUrl = kernelUrl;
    }

    public String getLogmonitorUrl() {
        return logmonitorUrl;
    }

    public void setLogmonitorUrl(String logmonitorUrl) {
        this.logmonitorUrl = logmonitorUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getHelpUrl() {
        if (TextUtils.isEmpty(helpUrl)) {
            return "";
        }
        return helpUrl.replace("http://", "https://");
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }

    public String getBackupLoginUrl1() {
        return backupLoginUrl1;
    }

    public void setBackupLoginUrl1(String backupLoginUrl1) {
        this.backupLoginUrl1 = backupLoginUrl1;
    }

    public String getBackupLoginUrl2() {
        return backupLoginUrl2;
    }

    public void setBackupLoginUrl2(String backupLoginUrl2) {
        this.backupLoginUrl2 = backupLoginUrl2;
    }

    public String getBackupPayUrl1() {
        return backupPayUrl1;
    }

    public void setBackupPayUrl1(String backupPayUrl1) {
        this.backupPayUrl1 = backupPayUrl1;
    }

    public String getBackupPayUrl2() {

        return backupPayUrl2;
    }

    public void setBackupPayUrl2(String backupPayUrl2) {
        this.backupPayUrl2 = backupPayUrl2;
    }

    public String getGame() {
        return mGame;
    }

    public String getChannelNo() {
        return mChannelNo;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getOaid() {
        return mOaid;
    }

    public String getApkSign() {
        return mApkSign;
    }


    public void setMoaid(String moaid) {
        this.mOaid = moaid;
    }

    public int getOaidCode() {
        return mOaidCode;
    }

    public void setOaidCode(int code) {
        this.mOaidCode = code;
    }

    /**
     * 获取用户协议状态,持久化存储
     */
    public boolean isPrivacyPolicyExist(Activity activity, String game_object, String func_didFinishLaunching) {
        // Reads a boolean flag stored under game_object and func_didFinishLaunching; it is false
        // when nothing was stored.
        return (Boolean) SharedPreferencesUtil.get(activity, game_object, func_didFinishLaunching, false);
    }

    public boolean isPrivacyPolicyExist(Activity activity) {
        // Reads the flag that dealPrivacy writes when the user accepts the policy dialog; false
        // when absent.
        return (Boolean) SharedPreferencesUtil.get(activity, "policy_exist_type_23", false);
    }

    /**
     * 持久化存储用户是否同意了协议
     */
    public void addAgreePrivacyPolicy(Activity activity, String game_object, String func_didFinishLaunching) {
        // Stores true under the same two names that the three-argument isPrivacyPolicyExist reads.
        SharedPreferencesUtil.put(activity, game_object, func_didFinishLaunching, true);
    }

    /**
     * 不再提示用户协议
     */
    public void cancelPrivacyPolicy(Activity activity, String game_object, String func_didFinishLaunching) {
        try {
            // After removal that isPrivacyPolicyExist returns false again; errors are only
            // printed.
            SharedPreferencesUtil.remove(activity, game_object, func_didFinishLaunching);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPrivacyPolicyReport(String fileName) {
        // Game and channel are read from the properties again here rather than taken from mGame
        // and mChannelNo.
        String game = PropertiesUtil.getPropertiesValue("game");
        String channelNo = PropertiesUtil.getPropertiesValue("channelType");
        // Record files are per game, e.g. game "1001" and fileName "policy" give "1001_policy".
        fileName = game + "_" + fileName;
        try {
            String oldData = FileUtil.loadPritatixData(fileName);
            // No file or empty content means there is no record.
            if (TextUtils.isEmpty(oldData)) return false;
            oldData = DesUtil.decrypt(oldData);
            // Content that does not decrypt to text is dropped by deleting the file.
            if (TextUtils.isEmpty(oldData)) {
                FileUtil.deletePritatixFile(fileName);
                return false;
            }

            boolean result = false;
            // The record is a comma list of entries, each a channel number followed by an expiry
            // date, as addAgreePrivacyPolicyRecord writes them. An entry matches if it starts with
            // the channel number; the date is not compared here.
            String[] oldChannelNums = oldData.split(",");
            for (String oldChannelNum : oldChannelNums) {
                if (oldChannelNum.startsWith(channelNo)) {
                    result = true;
                    break;
                }
            }
            return result;
        } catch (Exception e) {
            // Any failure while reading deletes the file and reports no record.
            FileUtil.deletePritatixFile(fileName);
            return false;
        }
    }

    public void addAgreePrivacyPolicyRecord(String fileName) {
        String game = PropertiesUtil.getPropertiesValue("game");
        String channelNo = PropertiesUtil.getPropertiesValue("channelType");
        fileName = game + "_" + fileName;
        //效期两年
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        cal.add(Calendar.YEAR, 2);
        channelNo += DateUtil.getTimeFormat(cal.getTime(), "yyyy-MM-dd");

        try {
            String oldData = FileUtil.loadPritatixData(fileName);
            if (!TextUtils.isEmpty(oldData)) oldData = DesUtil.decrypt(oldData);
            StringBuilder data = new StringBuilder();
            // New entries are appended to the decrypted old list, e.g. "88<date>" becomes
            // "88<date>,101<date>", and the whole list is encrypted again and written. Recording
            // the same channel twice adds a second entry.
            if (TextUtils.isEmpty(oldData)) data.append(channelNo);
            else data.append(oldData).append(",").append(channelNo);
            FileUtil.savePritatixData(DesUtil.encrypt(data.toString()), fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelPrivacyPolicyRecord(String fileName) {
        String game = PropertiesUtil.getPropertiesValue("game");
        String channelNo = PropertiesUtil.getPropertiesValue("channelType");
        fileName = game + "_" + fileName;
        try {
            String oldData = FileUtil.loadPritatixData(fileName);
            // Nothing to remove when there is no file or it is empty.
            if (TextUtils.isEmpty(oldData)) return;
            String decryData = DesUtil.decrypt(oldData);
            // Content that does not decrypt to text is dropped by deleting the file.
            if (TextUtils.isEmpty(decryData)) {
                FileUtil.deletePritatixFile(fileName);
                return;
            }

            // Removes only the first entry that starts with the channel number, then rewrites the
            // encrypted file.
            String[] oldChannelNums = decryData.split(",");
            for (int i = 0; i < oldChannelNums.length; i++) {
                String oldChannelNum = oldChannelNums[i];
                if (oldChannelNum.startsWith(channelNo)) {
                    String newData;
                    // First entry: in "A,B", removing "A" leaves ",B", and substring(1) gives "B";
                    // a lone "A" becomes "". A later entry is removed with its leading comma, so
                    // "A,B,C" with B matching becomes "A,C".
                    if (i == 0) {
                        newData = decryData.replace(oldChannelNum, "");
                        if (oldChannelNums.length > 1) newData = newData.substring(1);
                    } else newData = decryData.replace("," + oldChannelNum, "");
                    FileUtil.savePritatixData(DesUtil.encrypt(newData), fileName);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报 协议权限
     */
    public void reportPrivacyPolicyPermission(UserBean userBean, boolean isAgree, String entrance, String productCode, final Callable callable) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", mChannelNo);
        params.put("account", userBean.getSid());
        params.put("gameCode", mGame);
        // node is "2" when the user agreed and "1" otherwise; extInfo is sent as a nested JSON
        // string.
        params.put("node", isAgree ? "2" : "1");

        Map<String, String> extInfo = new HashMap<>();
        extInfo.put("click", entrance);
        extInfo.put("type", productCode);
        params.put("extInfo", JsonUtil.getInstance().toJson(extInfo));


        String updateTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        params.put("updateTime", updateTime);
        params.put("version", "1.0");
        // The signature is the MD5 of the same updateTime string sent in the body plus a fixed
        // suffix, so the receiver can recompute it.
        String sign = MD5Util.getMD5(updateTime + "lt_report_log");
        params.put("sign", sign);
        // Form body of the single field "params" holding the JSON of the map.
        String data = String.format("params=%s", ObjectUtil.toJson(params));
        String url = SdkConfigManager.getInstanse().getLogmonitorUrl() + "/api/log_report!gdprAgreeLog.action";

        HttpUtils.asyncPost(url, data, new Callable<String>() {
            @Override
            public void call(String json) {
                // callable gets null after a blank response and after any parsed response, whether
                // it reported success or not. If parsing throws, callable is not called.
                if (PreCheck.isAnyBlank(json)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    if (callable != null)
                        callable.call(null);
                    return;
                }
                try {
                    BaseBean result = JsonUtil.getInstance().fromJson(json, BaseBean.class);
                    if (result == null || !"success".equals(result.getStatus())) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    } else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                    }
                    if (callable != null)
                        callable.call(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void reportAppInfo(Activity activity, UserBean userBean) {
        try {
            Map<String, String> appMap = SdkConfigManager.getInstanse().getAppInfo();
            // Nothing is reported unless setAppInfo supplied a non-empty map and getInstallApp
            // returns a non-blank value for it.
            if (appMap == null || appMap.isEmpty()) return;
            String pkgno = ApkUtil.getInstallApp(activity, appMap);
            if (PreCheck.isAnyBlank(pkgno)) {
                return;
            }
            String sid = userBean.getSid();
            String sdkVersion = PropertiesUtil.getPropertiesValue("sdkVersionName");
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width by height in pixels, e.g. "1080x2340".
            String screenDpi = dm.widthPixels + "x" + dm.heightPixels;
            String checkTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            // The signature input is game, package value, sid, check time and SdkConstant.G_2 in
            // that order; the MD5 is lowercased.
            String signStr = mGame + pkgno + sid + checkTime + SdkConstant.G_2;
            String sign = MD5Util.getMd5(signStr).toLowerCase();
            HashMap<String, String> params = new HashMap<>();
            params.put("packageNo", pkgno);
            params.put("gameCode", mGame);
            params.put("channelNo", mChannelNo);
            params.put("sid", sid);
            params.put("checkTime", checkTime);
            params.put("gameVersion", ApkUtil.getVersionName(activity));
            params.put("sdkVersion", sdkVersion);
            params.put("osVersion", PhoneUtil.getOsVersion());
            params.put("sdkVersion", sdkVersion);
            params.put("screenDpi", screenDpi);
            params.put("sign", sign);

            String url = SdkConfigManager.getInstanse().getLogmonitorUrl() + "/api/plugin_check_log!report.action";
            doReportAppInfo(activity, url, params, sid, pkgno);

        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性应用列表异常");
            e.printStackTrace();
        }
    }


    /**
     * Posts from a fresh thread and only logs the outcome; nothing is returned to the caller, not
     * even on failure.
     */
    private void doReportAppInfo(final Activity activity, final String url, final Map params, final String sid, final String pkgno) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.asyncPost(url, params, new Callable<String>() {
                    @Override
                    public void call(String result) {
                        // A blank response or the network-error text counts as failure. A JSON
                        // status other than "success" logs nothing.
                        if (PreCheck.isAnyBlank(result) || result.contains("您当前网络不佳，请稍后再试")) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性app信息失败");
                        } else {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                String status = resultJson.getString("status");
                                if ("success".equals(status)) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性app信息成功");
                                }
                            } catch (Exception e) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性app信息异常");
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();

    }

    public Map<String, String> getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(Map<String, String> appInfo) {
        this.appInfo = appInfo;
    }

    public DeviceInfoBean getDeviceInfoBean() {
        return deviceInfoBean;
    }

    public void setDeviceInfoBean(DeviceInfoBean deviceInfoBean) {
        this.deviceInfoBean = deviceInfoBean;
    }

    public Map<String, PrivacyPermissionBean> getPrivacyPermissionMap(Context c) {
        // Read from permissions.json through FileUtil.readJsonFile on the first call and cached.
        // If parsing gives null, the next call reads the file again.
        if (mPrivacyPermission == null) {
            String json = FileUtil.readJsonFile("permissions.json", c);
            mPrivacyPermission = new Gson().fromJson(json, new TypeToken<Map<String, PrivacyPermissionBean>>() {
            }.getType());
        }
        return mPrivacyPermission;
    }

    public boolean isSupportOversea() {
        return supportOversea;
    }

    public void setSupportOversea(boolean supportOversea) {
        this.supportOversea = supportOversea;
    }

    public void dealPrivacy(final Activity activity) {
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        // A numeric game id not starting with "2" gives "jys", anything else "lt", e.g. "1001" →
        // "jys", "2001" → "lt", "abc" → "lt".
        String policyType = PreCheck.isNum(game) && !game.startsWith("2") ? "jys" : "lt";
        boolean isPrivacyPolicyExist = SdkConfigManager.getInstanse().isPrivacyPolicyExist(activity);
        if (!isPrivacyPolicyExist) {
            PrivacyPolicyIndexDialog policyIndexDialog = new PrivacyPolicyIndexDialog(activity, policyType);
            // Only the positive click is handled here: it stores the flag and starts the game
            // activity, so a later dealPrivacy call skips the dialog.
            policyIndexDialog.setOnClickBottomListener(new PrivacyPolicyIndexDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick() {
                    SharedPreferencesUtil.put(activity, "policy_exist_type_23", true);
                    startUnityActivity(activity);
                }
            });
            policyIndexDialog.show();
        } else {
            startUnityActivity(activity);
        }
    }

    private void startUnityActivity(Activity activity) {
        // The class name of the game's entry activity comes from the string resource
        // "lt_game_main_activity".
        String className = ResUtil.getString(activity, "lt_game_main_activity");
        try {
            Class<?> clazz = Class.forName(className);
            Intent intent = new Intent(activity, clazz);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The current activity is finished even when the class lookup or the start fails.
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
