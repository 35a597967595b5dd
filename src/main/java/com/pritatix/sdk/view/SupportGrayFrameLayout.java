/*
 * A FrameLayout with only the one-argument constructor, used by SystemBaseDialog as the root
 * around each inflated dialog layout.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * SDK 弹框的根布局
 */
public class SupportGrayFrameLayout extends FrameLayout {

    public SupportGrayFrameLayout(Context context) {
        super(context);
    }
}
