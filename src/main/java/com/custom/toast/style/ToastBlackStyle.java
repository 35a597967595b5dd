/*
 * Overrides BaseToastStyle sizes and colours to give a translucent black toast with 8dp corners
 * and 14sp near-white text. Getters not overridden here, such as gravity and offset, keep the base
 * values.
 */
package com.custom.toast.style;

import android.content.Context;

/**
 * 吐司样式（黑色）
 */
public class ToastBlackStyle extends BaseToastStyle {
    public ToastBlackStyle(Context context) {
        super(context);
    }

    @Override
    public int getCornerRadius() {
        return dp2px(8);
    }

    @Override
    public int getBackgroundColor() {
        // The alpha byte 0x88 (136 of 255) leaves the background about half transparent.
        return 0x88000000;
    }

    @Override
    public int getTextColor() {
        return 0xEEFFFFFF;
    }

    @Override
    public float getTextSize() {
        return sp2px(14);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(24);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(16);
    }
}
