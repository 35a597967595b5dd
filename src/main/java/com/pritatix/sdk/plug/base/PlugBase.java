/*
 * Base class for plugins, with empty default hooks for activity setup, SDK results, lifecycle
 * calls and permission results. init stores the context and setGlobalNotificationListener stores
 * the shared callback in protected fields for subclasses. A subclass that overrides init without
 * calling super leaves mContext null.
 */
package com.pritatix.sdk.plug.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;

/**
 * 插件基类：由PlugManager按名称创建，生命周期、SDK结果与权限结果都会转发过来，子类按需覆盖。
 */
public abstract class PlugBase {

    protected Context mContext;
    protected Callable<Object> mGlobalCallback;

    public void init(Context context) {
        mContext = context;
    }

    public void initOnActivity(Activity activity) {
    }

    public void setGlobalNotificationListener(Callable<Object> callable) {
        mGlobalCallback = callable;
    }

    // SDK结果（JSON）
    public void register(String json) {
    }

    public void login(String json) {
    }

    public void pay(String json) {
    }

    public void logout(String json) {
    }

    // 生命周期
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
