/*
 * Keeps a weak reference to the activity where an SDK dialog was last shown, so the record never
 * keeps that page from being collected; one instance is created lazily through the holder class.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录 SDK 弹框当前显示所在的页面（弱引用，不影响页面回收）
 */
public class DialogStack {

    private WeakReference<Activity> mTop;

    private static class DialogStackHolder {
        private static final DialogStack INSTANCE = new DialogStack();
    }

    public static DialogStack getInstance() {
        return DialogStackHolder.INSTANCE;
    }

    /**
     * 弹框每次显示（onResume）时调用
     */
    public void onStart(Activity activity) {
        mTop = new WeakReference<>(activity);
    }
}
