/*
 * Shows a full-screen, non-cancelable privacy-policy dialog built with SystemBaseDialog. It reuses
 * the "<policyType>_privacy_policy" layout, hides its back and revoke controls and shows the
 * agree/disagree buttons. Agreeing dismisses the dialog and calls the registered
 * OnClickBottomListener. Disagreeing opens a CustomAlertDialog: its negative button closes both
 * dialogs and finishes the activity, while its positive button returns to the policy. The policy
 * text is fetched on a worker thread and posted back to the UI thread for rendering.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.TextViewShowHtmlUtil;
import com.pritatix.sdk.util.UrlChangeHtmlContentUtil;

/**
 * 首次启动的隐私政策提示弹框：同意后回调 onPositiveClick，不同意时提醒，确认不同意则关闭页面
 */
public class PrivacyPolicyIndexDialog {

    private Activity mActivity;
    private SystemBaseDialog mDialog;
    private OnClickBottomListener mListener;

    /**
     * policyType 为布局前缀 "lt" 或 "jys"，与隐私政策弹框共用布局
     */
    public PrivacyPolicyIndexDialog(Activity activity, String policyType) {
        mActivity = activity;
        // Passing false for isAutoAdaptLayout makes SystemBaseDialog append an orientation suffix.
        // For example, "lt" becomes lt_privacy_policy_landscape when the screenOrientation setting
        // is "0".
        SystemBaseDialog.Builder builder = new SystemBaseDialog.Builder(activity)
                .setContentView(policyType + "_privacy_policy", false)
                .setNeedPaddingTop(true)
                .setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
                    @Override
                    public void setViewAction(View contentView, int orientation) {
                        // Runs from SystemBaseDialog.onCreate, so the views are wired only when
                        // the dialog is first shown.
                        initViewAction(contentView);
                    }
                });
        // The back key and outside taps cannot close the dialog; only its buttons do.
        builder.setCanceled(false);
        mDialog = builder.build();
    }

    /**
     * The listener is read only when the agree button is clicked, so it can be set any time before
     * that.
     */
    public void setOnClickBottomListener(OnClickBottomListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
        // Stretches the dialog window to fill the screen once it is showing.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void initViewAction(View view) {
        final Activity activity = mActivity;
        // The layout is shared with another privacy-policy screen. These toggles hide that
        // screen's back and revoke controls and reveal the agree/disagree panel.
        view.findViewById(ResUtil.getResId(activity, "id", "back_image")).setVisibility(View.GONE);
        view.findViewById(ResUtil.getResId(activity, "id", "revoke_privacy")).setVisibility(View.GONE);
        view.findViewById(ResUtil.getResId(activity, "id", "button_panel")).setVisibility(View.VISIBLE);

        view.findViewById(ResUtil.getResId(activity, "id", "btn_positive")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the listener is told. With no listener set,
                // agreeing only closes the dialog.
                mDialog.dismiss();
                if (mListener != null) {
                    mListener.onPositiveClick();
                }
            }
        });
        view.findViewById(ResUtil.getResId(activity, "id", "btn_negative")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is non-cancelable, so the user has to pick one of its
                // two buttons.
                final CustomAlertDialog builder = new CustomAlertDialog(activity);
                builder.setTitle(ResUtil.getString(activity, "lt_remind_text"));
                builder.setCancelable(false);
                builder.setMessage(ResUtil.getString(activity, "lt_cancel_privacy_policy_msg"));
                builder.setNegativeButton(ResUtil.getString(activity, "lt_privacy_policy_negative"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 仍不同意：关闭弹框与页面
                        builder.dismiss();
                        mDialog.dismiss();
                        activity.finish();
                    }
                });
                builder.setPositiveButton(ResUtil.getString(activity, "lt_privacy_policy_positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirmation closes; the policy dialog stays open for another
                        // choice.
                        builder.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        final TextView htmlView = view.findViewById(ResUtil.getResId(activity, "id", "tv_html"));
        // Set here so links react even before the text arrives; showProtocolTip sets it again.
        htmlView.setMovementMethod(LinkMovementMethod.getInstance());
        // Both settings are read on the UI thread and captured as finals for the worker thread.
        final String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        final String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        // 提示内容（type 4）可能要联网获取，放在子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getHtml blocks this worker thread. The TextView is touched only inside
                // runOnUiThread, because views may be changed only on the UI thread.
                final String html = new UrlChangeHtmlContentUtil(activity, game, channelNo, 4).getHtml();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new TextViewShowHtmlUtil(activity, htmlView).showProtocolTip(html);
                    }
                });
            }
        }).start();
    }

    /**
     * Receives the agree click only; disagreeing never calls back.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();
    }
}
