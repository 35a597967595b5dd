/*
 * Overrides BaseToastStyle to give a flat dark-grey toast with 4dp corners, small 12sp light text
 * and a Z value of zero. All values are fixed, and sizes pass through the base dp2px and sp2px
 * conversions to become pixels.
 */
package com.custom.toast.style;

import android.content.Context;

/**
 * 吐司通知样式（QQ）
 */
public class ToastQQStyle extends BaseToastStyle {
    public ToastQQStyle(Context context) {
        super(context);
    }

    @Override
    public int getZ() {
        return 0;
    }

    @Override
    public int getCornerRadius() {
        return dp2px(4);
    }

    @Override
    public int getBackgroundColor() {
        return 0xFF333333;
    }

    @Override
    public int getTextColor() {
        return 0xFFE3E3E3;
    }

    @Override
    public float getTextSize() {
        return sp2px(12);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(16);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(14);
    }
}
