/*
 * Supplies a fixed toast look on top of BaseToastStyle: a dark, mostly opaque rounded box with
 * white 16sp text, placed near the bottom of the screen. Each getter overrides one base value, and
 * sizes pass through the base dp2px and sp2px helpers to become pixels.
 */
package com.custom.toast.style;

import android.content.Context;
import android.graphics.Color;

/**
 * 吐司通知样式（支付宝）
 */
public class ToastAliPayStyle extends BaseToastStyle {
    public ToastAliPayStyle(Context context) {
        super(context);
    }

    @Override
    public int getGravity() {
        // 底部水平居中
        return 0x00000051;
    }

    @Override
    public int getYOffset() {
        return dp2px(100);
    }

    @Override
    public int getCornerRadius() {
        return dp2px(5);
    }

    @Override
    public int getBackgroundColor() {
        return 0xEE575757;
    }

    @Override
    public int getTextColor() {
        return Color.WHITE;
    }

    @Override
    public float getTextSize() {
        return sp2px(16);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(16);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(10);
    }
}
