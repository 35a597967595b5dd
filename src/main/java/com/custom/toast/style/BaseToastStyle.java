/*
 * Defines how a toast looks. Subclasses supply the colours, corner radius, text size and padding,
 * while gravity, vertical offset and elevation have defaults that can be overridden. The stored
 * Context is used only by dp2px and sp2px, which convert sizes with the device's display metrics.
 */
package com.custom.toast.style;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * 吐司样式基类：颜色、圆角、字号与边距由子类给出，位置与阴影有默认值
 */
public abstract class BaseToastStyle {

    private final Context mContext;

    public BaseToastStyle(Context context) {
        mContext = context;
    }

    /**
     * 默认居中显示
     */
    public int getGravity() {
        return Gravity.CENTER;
    }

    public int getYOffset() {
        return 0;
    }

    /**
     * 默认带阴影
     */
    public int getZ() {
        return 30;
    }

    public abstract int getCornerRadius();

    public abstract int getBackgroundColor();

    public abstract int getTextColor();

    public abstract float getTextSize();

    public abstract int getPaddingStart();

    public abstract int getPaddingTop();

    /**
     * The scaled value is cut toward zero, so 1.5 dp at density 1.0 gives 1 px, not 2.
     */
    protected int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    protected float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, mContext.getResources().getDisplayMetrics());
    }
}
