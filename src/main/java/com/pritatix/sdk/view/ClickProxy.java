/*
 * Wraps another click listener and drops any click that arrives within INTERVAL ms of the last
 * accepted one.
 */
package com.pritatix.sdk.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：同一按钮1秒内的再次点击被忽略
 */
public class ClickProxy implements View.OnClickListener {

    private static final long INTERVAL = 1000;

    private View.OnClickListener mOrigin;

    /**
     * -1 means no click yet, so the first click always passes. With clicks at 5000, 5800 and 6100
     * ms, the second is ignored and the third passes, since 6100 - 5000 = 1100.
     */
    private long mLastClick = -1;

    public ClickProxy(View.OnClickListener origin) {
        mOrigin = origin;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClick >= 0 && now - mLastClick < INTERVAL) {
            return;
        }
        mLastClick = now;
        mOrigin.onClick(v);
    }
}
