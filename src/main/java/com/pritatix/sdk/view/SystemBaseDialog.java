/*
 * Builds a Dialog from a Builder that records an activity, a layout name, a top-padding flag,
 * cancelability and a view callback. Cancelability is applied in the constructor. The layout is
 * chosen and inflated in onCreate, using the "screenOrientation" property to pick the portrait or
 * landscape variant unless the name is to be used as given. The inflated view gets optional
 * status-bar padding and is wrapped in a SupportGrayFrameLayout. It is then handed with the
 * orientation to IOnCreateViewListener so the caller can wire up its views.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 系统 Dialog 形式的 SDK 弹框，布局在显示时按配置的横竖屏加载（规则同 CustomScaleDialog）
 */
public class SystemBaseDialog extends Dialog {

    private final Builder mBuilder;

    private SystemBaseDialog(Builder builder) {
        // The theme is found by name in the host package. The Builder is kept because onCreate
        // reads the layout name, padding flag and listener from it later.
        super(builder.mActivity, ResUtil.getResId(builder.mActivity, "style", ResId.id.lt_common_dialog_style));
        mBuilder = builder;
        // The one mCanceled flag governs both the back key and outside taps.
        setCancelable(builder.mCanceled);
        setCanceledOnTouchOutside(builder.mCanceled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = mBuilder.mActivity;
        // 空值或"0"为横屏，其他为竖屏
        String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        // For example, "0" gives 0 and "1" gives 1; this value is also passed to the listener.
        int orientation = (PreCheck.isAnyBlank(screenOrientation) || screenOrientation.equalsIgnoreCase("0")) ? 0 : 1;
        String name = mBuilder.mContentViewName;
        if (!mBuilder.isAutoAdaptLayout) {
            // For example, "lt_privacy_policy" with orientation 1 becomes
            // "lt_privacy_policy_portrait".
            name += orientation == 1 ? "_portrait" : "_landscape";
        }
        View contentView = View.inflate(activity, ResUtil.getResId(activity, "layout", name), null);
        if (mBuilder.mNeedPaddingTop) {
            // 留出状态栏高度
            int statusBarId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int top = statusBarId > 0 ? activity.getResources().getDimensionPixelSize(statusBarId) : 0;
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() + top,
                    contentView.getPaddingRight(), contentView.getPaddingBottom());
        }
        // The inflated layout is always wrapped, so the dialog's content root is this frame rather
        // than the layout itself.
        SupportGrayFrameLayout root = new SupportGrayFrameLayout(activity);
        root.addView(contentView);
        setContentView(root);
        if (mBuilder.mOnCreateViewListener != null) {
            // Called last, after setContentView, so the listener works on views already attached
            // to the dialog.
            mBuilder.mOnCreateViewListener.setViewAction(contentView, orientation);
        }
    }

    public static class Builder {
        private Activity mActivity;
        private String mContentViewName;
        private boolean isAutoAdaptLayout;
        private boolean mNeedPaddingTop;
        /**
         * Dialogs are cancelable unless setCanceled(false) is called.
         */
        private boolean mCanceled = true;
        private IOnCreateViewListener mOnCreateViewListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        /**
         * isAutoAdaptLayout 为 true 时直接使用布局名，否则加 "_portrait"/"_landscape" 后缀
         */
        public Builder setContentView(String layoutName, boolean isAutoAdaptLayout) {
            mContentViewName = layoutName;
            this.isAutoAdaptLayout = isAutoAdaptLayout;
            return this;
        }

        public Builder setNeedPaddingTop(boolean needPaddingTop) {
            mNeedPaddingTop = needPaddingTop;
            return this;
        }

        public Builder setOnCreateViewListener(IOnCreateViewListener listener) {
            mOnCreateViewListener = listener;
            return this;
        }

        public Builder setCanceled(boolean canceled) {
            mCanceled = canceled;
            return this;
        }

        public SystemBaseDialog build() {
            return new SystemBaseDialog(this);
        }
    }

    /**
     * orientation is 0 for landscape and 1 for portrait, as computed in onCreate.
     */
    public interface IOnCreateViewListener {
        void setViewAction(View contentView, int orientation);
    }
}
