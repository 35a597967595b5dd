/*
 * Static entry point of the SDK. It loads properties, local config and plugins, records
 * environment values, and builds two services by reflection, a pritatix service and a channel
 * service, which share one PritatixCommon. The initSDK overloads all funnel into the
 * three-argument version. That version runs the application-level setup if it has not run yet,
 * then initEnv, then initService. getInstance returns the chosen service, getEnv reads the
 * environment map and destroy releases the current instance. All state lives in static fields, so
 * later calls see what earlier ones set.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class PritatixSDK {

    /**
     * Null until initEnv runs, so getEnv returns null for every key before then.
     */
    private static Map<String, String> mSdkEnv;

    private static boolean initFlag = false;

    private static BaseService mPritatixService;
    private static BaseService mChannelService;

    /**
     * Holds the service that getInstance returns. initService and getInstance(String) reassign it,
     * and destroy clears it.
     */
    private static IChannelService _instance;

    /**
     * Set by initPlugAndConfigOnApplication, so initSDK skips that setup when the Application
     * already ran it. Otherwise initSDK runs it with the Activity as the context.
     */
    private static boolean initFromApplication = false;


    @Deprecated
    public synchronized static void initSDK(Activity activity) {
        initSDK(activity, null);
    }

    public synchronized static void initPlugAndConfigOnApplication(Context application) {
        // 加载默认配置属性
        PropertiesUtil.defaultProperties(application);
        // 加载本地SDK配置
        SdkConfigManager.getInstanse().loadLocalSdkConfig(application);
        // 初始化插件管理器
        PlugManager.getInstance().initOnApplication(application);

        initFromApplication = true;
    }

    public synchronized static void initSDK(final Activity activity, final IPritaTixCallback pritatixCallback) {
        initSDK(activity, pritatixCallback, new Callable<Boolean>() {
            @Override
            public void call(final Boolean data) {
                // 未传入完成回调时什么都不做
            }
        });
    }

    public synchronized static void initSDK(final Activity activity, final IPritaTixCallback pritatixCallback, final IPritaTixInitCallback initCallback) {
        initSDK(activity, pritatixCallback, new Callable<Boolean>() {
            @Override
            public void call(final Boolean data) {
                // initCallback is used without a null check, so this overload needs a non-null
                // one.
                initCallback.initCommplete(data);
            }
        });
    }

    public synchronized static void initSDK(final Activity activity, final IPritaTixCallback pritatixCallback, final Callable<Boolean> initComplete) {
        if (!initFromApplication) {
            initPlugAndConfigOnApplication(activity);
        }
        // 初始化环境变量
        initEnv(activity);
        // 通过反射初始化相关的Service
        initService(activity, pritatixCallback, initComplete);
    }

    /**
     * 设置全局消息监听响应
     *
     * @param callable
     */
    public static void setGlobalNotificationListener(Callable<Object> callable) {
        // A null listener is ignored. Otherwise it is set on each service that exists and on
        // PlugManager.
        if (callable != null) {
            if (mPritatixService != null) {
                mPritatixService.setGlobalNotificationListener(callable);
            }
            if (mChannelService != null) {
                mChannelService.setGlobalNotificationListener(callable);
            }
            PlugManager.getInstance().setGlobalNotificationListener(callable);
        }
    }

    private static void initService(Activity activity, IPritaTixCallback pritatixCallback, Callable<Boolean> initComplete) {
        // A new PritatixCommon is created on each call, while services that are already built keep
        // the one they were constructed with.
        PritatixCommon common = new PritatixCommon(initComplete);
        String strChannels = PropertiesUtil.getPropertiesValue("channels").trim();
        if (mPritatixService == null) {
            try {
                // Any failure to load or construct the class is discarded and leaves
                // mPritatixService null.
                Class clz = Class.forName(ResId.clazz.pritatix_service);
                Constructor constructor = clz.getConstructor(Observable.class, CallBackService.class);
                // The same PritatixCommon instance is both the observable and the callback target.
                mPritatixService = (BaseService) constructor.newInstance(common, common);
            } catch (Exception e) {
            }
        }
        String[] channels = null;
        // For example, "pritatix,abc" becomes ",abc", which split turns into ["", "abc"], keeping
        // an empty first entry.
        strChannels = strChannels.replace("pritatix", "");
        // When only "pritatix" was listed, the remainder is empty, and channels stays null when it
        // is passed to the channel service constructor.
        if (!TextUtils.isEmpty(strChannels)) {
            channels = strChannels.split(",");
        }
        if (mChannelService == null) {
            try {
                Class clz = Class.forName(ResId.clazz.channel_service);
                Constructor constructor = clz.getConstructor(String[].class, Observable.class, CallBackService.class);
                mChannelService = (BaseService) constructor.newInstance(channels, common, common);
            } catch (Exception e) {
            }
        }
        // common starts its config load before either service's initSDK runs.
        common.initSDk(activity);
        if (mPritatixService != null) {
            mPritatixService.initSDK(activity, pritatixCallback, initComplete);
        }
        if (mChannelService != null) {
            mChannelService.initSDK(activity, pritatixCallback, initComplete);
        }
        // Prefers the pritatix service; the channel service is used only when the pritatix class
        // failed to load.
        _instance = mPritatixService == null ? mChannelService : mPritatixService;
        // initFlag alone does not mean the SDK is ready, because getInitFlag also needs the chosen
        // service to report isInit.
        initFlag = true;
    }

    private static void initEnv(Context context) {
        mSdkEnv = new HashMap<>();
        mSdkEnv.put("FilesDir", context.getFilesDir().getAbsolutePath());
        mSdkEnv.put("HotfixVersion", PropertiesUtil.getPropertiesValue("hotfixVersion"));
    }

    public static String getEnv(String key) {
        if (mSdkEnv != null) {
            return mSdkEnv.get(key);
        }
        return null;
    }

    public static Boolean getInitFlag() {
        return initFlag && _instance != null && _instance.isInit();
    }

    public static IChannelService getInstance() {
        // Logs an error but still returns null when no service has been set.
        if (_instance == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请检查当前页面是否有调用初始化方法");
        }
        return _instance;
    }

    public static IChannelService getInstance(String channelName) {
        // "pritatix" also makes that service the default for getInstance(). "channel" returns the
        // channel service without changing the default. Any other name sets that channel on the
        // channel service and makes it the default.
        if ("pritatix".equals(channelName)) {
            return _instance = mPritatixService;
        } else if ("channel".equals(channelName)) {
            return mChannelService;
        } else {
            // Gives null, as getInstance() does, if the channel service failed to load.
            if (mChannelService != null) mChannelService.setChannel(channelName);
            return _instance = mChannelService;
        }
    }

    /**
     * After destroy, getInstance returns null, but both service fields and initFlag are kept, so
     * getInstance(String) can restore a service.
     */
    public synchronized static void destroy() {
        if (_instance != null) {
            _instance.destroy();
            _instance = null;
        }
    }
}
