/*
 * A singleton registry that reads a comma-separated list of plugin names from the plugs property
 * and creates each one by reflection from the plug package. Each plugin gets its init call and is
 * stored by name in the all-plugins map. It also goes into the monitor, tool or social map,
 * whichever base class it extends. Lookups return a category entry or null. Dispatch methods pass
 * SDK results, lifecycle calls and permission results to every created plugin in configuration
 * order. Until initOnApplication runs, every map is empty and dispatch does nothing.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件管理：按 plugs 属性中的名称创建插件（类 com.pritatix.sdk.plug.<名称>），按类型保存，
 * 并把生命周期、SDK结果和权限结果转发给所有插件。未随包提供的插件查询结果为null。
 */
public class PlugManager {
    /**
     * The plugin class name is this prefix plus the configured name, e.g. "Foo" loads
     * com.pritatix.sdk.plug.Foo.
     */
    private static final String PLUG_PACKAGE = "com.pritatix.sdk.plug.";

    /**
     * Holds every configured name, including names whose class could not be created, so
     * isPlugSupport can be true while the getters return null.
     */
    private final List<String> mSupportPlugs = new ArrayList<>();
    /**
     * Insertion-ordered, so plugins are called in the order they are listed.
     */
    private final Map<String, PlugBase> mPlugs = new LinkedHashMap<>();
    private final Map<String, MonitorPlug> mMonitorPlugs = new LinkedHashMap<>();
    private final Map<String, ToolPlug> mToolPlugs = new LinkedHashMap<>();
    private final Map<String, SocialPlug> mSocialPlugs = new LinkedHashMap<>();
    /**
     * The activity from the latest initOnActivity call, held strongly and replaced on each call.
     */
    private Activity mActivity;

    private PlugManager() {
    }

    private static class PlugManagerHolder {
        private static final PlugManager INSTANCE = new PlugManager();
    }

    public static PlugManager getInstance() {
        return PlugManagerHolder.INSTANCE;
    }

    /**
     * 创建配置的插件并调用其init，重复调用时重新创建
     */
    public synchronized void initOnApplication(Context context) {
        // Clearing first makes a repeat call rebuild from scratch; the old plugin objects are
        // dropped without an onDestroy call.
        mSupportPlugs.clear();
        mPlugs.clear();
        mMonitorPlugs.clear();
        mToolPlugs.clear();
        mSocialPlugs.clear();
        String[] names = PropertiesUtil.getPropertiesValues("plugs", ",");
        if (names == null) {
            return;
        }
        for (String name : names) {
            name = name.trim();
            // Blank entries and repeats are skipped, e.g. "A, ,A,B" yields A and B.
            if (name.isEmpty() || mSupportPlugs.contains(name)) {
                continue;
            }
            mSupportPlugs.add(name);
            PlugBase plug = newPlug(name);
            if (plug == null) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "插件不存在：" + name);
                continue;
            }
            // init runs before the plugin is stored; if it throws, the exception leaves this
            // method and later names stay unregistered.
            plug.init(context);
            mPlugs.put(name, plug);
            // A plugin extends at most one of these abstract classes; a direct PlugBase subclass
            // goes only into mPlugs.
            if (plug instanceof MonitorPlug) {
                mMonitorPlugs.put(name, (MonitorPlug) plug);
            } else if (plug instanceof ToolPlug) {
                mToolPlugs.put(name, (ToolPlug) plug);
            } else if (plug instanceof SocialPlug) {
                mSocialPlugs.put(name, (SocialPlug) plug);
            }
        }
    }

    private static PlugBase newPlug(String name) {
        try {
            // Needs a public no-argument constructor; exceptions from lookup or construction give
            // null.
            Object plug = Class.forName(PLUG_PACKAGE + name).newInstance();
            // A class that is not a PlugBase is treated as missing.
            return plug instanceof PlugBase ? (PlugBase) plug : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void initOnActivity(Activity activity) {
        mActivity = activity;
        for (PlugBase plug : plugs()) {
            plug.initOnActivity(activity);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setGlobalNotificationListener(Callable<Object> callable) {
        for (PlugBase plug : plugs()) {
            plug.setGlobalNotificationListener(callable);
        }
    }

    /**
     * 插件是否在 plugs 中配置
     */
    public synchronized boolean isPlugSupport(String name) {
        return mSupportPlugs.contains(name);
    }

    public synchronized Map<String, MonitorPlug> getMonitorPlugs() {
        // Returns a copy, so callers can neither change the registry nor be hit by a concurrent
        // rebuild while iterating.
        return new LinkedHashMap<>(mMonitorPlugs);
    }

    public synchronized MonitorPlug getMonitorPlug(String name) {
        return mMonitorPlugs.get(name);
    }

    public synchronized ToolPlug getToolPlug(String name, Context context) {
        return mToolPlugs.get(name);
    }

    public synchronized SocialPlug getSocialPlug(String name, Activity activity) {
        return mSocialPlugs.get(name);
    }

    /**
     * The snapshot is taken under the lock, so dispatch loops run without it and a concurrent
     * initOnApplication cannot break their iteration.
     */
    private synchronized List<PlugBase> plugs() {
        return new ArrayList<>(mPlugs.values());
    }

    // SDK结果分发
    public void register(String json) {
        // No dispatcher catches plugin exceptions, so one throwing plugin stops the call for every
        // plugin after it.
        for (PlugBase plug : plugs()) {
            plug.register(json);
        }
    }

    public void login(String json) {
        for (PlugBase plug : plugs()) {
            plug.login(json);
        }
    }

    public void pay(String json) {
        for (PlugBase plug : plugs()) {
            plug.pay(json);
        }
    }

    public void logout(String json) {
        for (PlugBase plug : plugs()) {
            plug.logout(json);
        }
    }

    // 生命周期分发
    public void onStart() {
        for (PlugBase plug : plugs()) {
            plug.onStart();
        }
    }

    public void onResume() {
        for (PlugBase plug : plugs()) {
            plug.onResume();
        }
    }

    public void onPause() {
        for (PlugBase plug : plugs()) {
            plug.onPause();
        }
    }

    public void onStop() {
        for (PlugBase plug : plugs()) {
            plug.onStop();
        }
    }

    public void onDestroy() {
        for (PlugBase plug : plugs()) {
            plug.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (PlugBase plug : plugs()) {
            plug.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PlugBase plug : plugs()) {
            plug.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PlugBase plug : plugs()) {
            plug.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
