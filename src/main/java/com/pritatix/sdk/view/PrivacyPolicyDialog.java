/*
 * Full-screen dialog that shows agreement HTML, with type 1 and type 3 selected by callers, and
 * reports the user's answer through a Callable as "positive" or "cancel". The constructor reads
 * the channel and game ids from properties, picks the layout prefix from the game id, and builds a
 * SystemBaseDialog whose view callback wires the buttons. That callback also starts a worker
 * thread that fetches the HTML for game, channel and type, renders it on the UI thread and then
 * hides the loading indicator. show() stores the type and callback before showing, because the
 * button handlers and the worker thread read them later. The revoke path logs out, clears a stored
 * flag, finishes the activity and exits the process.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.TextViewShowHtmlUtil;
import com.pritatix.sdk.util.UrlChangeHtmlContentUtil;

/**
 * 隐私政策/用户协议弹框
 */

public class PrivacyPolicyDialog {

    private TextView mTvHtmlView;
    /**
     * Read once from properties and passed with the game id and type to the HTML loader.
     */
    private String channelNo;
    private String game;
    private Activity mActivity;
    private ImageView backBtn;
    private LinearLayout  buttonPanel;
    private TextView  revokePrivacy;
    /**
     * Chooses between the bottom accept/refuse panel and the back arrow, and also decides whether
     * the dialog is cancelable.
     */
    private boolean  mShowBottomBtn = false;
    private boolean  mShowRevokeBtn = false;
    private SystemBaseDialog.Builder mBuilder;
    private SystemBaseDialog mDialog;
    /**
     * Defaults to 1 and is overwritten by each show(); value 3 switches the refusal confirmation
     * to the user-license message.
     */
    private int mType = 1;
    private Callable mCallback;
    /**
     * Becomes true once the first HTML load attempt finishes, whether it succeeds or fails; after
     * that, show() no longer raises the loading indicator.
     */
    private boolean mIsShowing;

    public PrivacyPolicyDialog(final Activity activity, boolean showBottomBtn, boolean showRevokeBtn) {
        mActivity = activity;
        mShowBottomBtn = showBottomBtn;
        mShowRevokeBtn = showRevokeBtn;
        this.channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        this.game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);

        //数字游戏号且不以2开头时使用jys布局，否则使用lt布局
        boolean useLtLayout= true;
        // For example, game "1005" gives "jys_privacy_policy", while "2005" or a non-numeric id
        // keeps "lt_privacy_policy".
        if(PreCheck.isNum(game) && !game.startsWith("2")) {
            useLtLayout = false;
        }
        String layoutPrefix = useLtLayout? "lt": "jys";
        mBuilder = new SystemBaseDialog.Builder(activity)
                .setContentView(layoutPrefix+"_privacy_policy",false)
                .setNeedPaddingTop(true)
                .setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
                    @Override
                    public void setViewAction(View view,int orientation) {
                        initViewAction(view,orientation);
                    }
                });
        // The cancelable state is the inverse of mShowBottomBtn, so a dialog that demands an
        // accept or refuse answer is not cancelable.
        mBuilder.setCanceled(!mShowBottomBtn);
        mDialog = mBuilder.build();
    }

    public void show(int type,Callable callback) {
        mCallback = callback;
        mType = type;
        mDialog.show();
        // The layout is applied after show() so that the window spans the whole screen.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if(!mIsShowing) {
            // The indicator is dismissed from the worker thread's finally block in initViewAction.
            ProgressUtil.showTipSupportCancelable(mActivity, ResUtil.getString(mActivity, "lt_wait_page_load_msg"), true);
        }
    }

    public void dismiss() {
        if(null != mDialog) {
            mDialog.dismiss();
        }
    }

    private void initViewAction(View view,int orientation) {
        final Activity activity = mActivity;
        int resId_back_image = ResUtil.getResId(activity, "id", "back_image");
        int resId_button_panel = ResUtil.getResId(activity, "id", "button_panel");
        int resId_revoke_privacy = ResUtil.getResId(activity, "id", "revoke_privacy");
        backBtn = view.findViewById(resId_back_image);
        buttonPanel = view.findViewById(resId_button_panel);
        revokePrivacy = view.findViewById(resId_revoke_privacy);
        Button  negativeButton = view.findViewById(ResUtil.getResId(activity, "id", "btn_negative"));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remind = ResUtil.getString(activity, "lt_remind_text");
                String cancelPrivacyPolicyMsg = ResUtil.getString(activity, "lt_cancel_privacy_policy_msg");
                String privacyPolicyNegative = ResUtil.getString(activity, "lt_privacy_policy_negative");
                String privacyPolicyPositive = ResUtil.getString(activity, "lt_privacy_policy_positive");
                // Only the message key differs for type 3; the title and button texts use the same
                // keys as the default.
                if(mType == 3) {
                    remind = ResUtil.getString(activity, "lt_remind_text");
                    cancelPrivacyPolicyMsg = ResUtil.getString(activity, "lt_cancel_user_license_msg");
                    privacyPolicyNegative = ResUtil.getString(activity, "lt_privacy_policy_negative");
                    privacyPolicyPositive = ResUtil.getString(activity, "lt_privacy_policy_positive");
                }

                final CustomAlertDialog builder = new CustomAlertDialog(activity);
                builder.setTitle(remind);
                builder.setCancelable(false);
                builder.setMessage(cancelPrivacyPolicyMsg);
                // Confirming the refusal reports "cancel" but leaves the policy dialog itself
                // open; the caller's callback decides what follows.
                builder.setNegativeButton(privacyPolicyNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                        if(null != mCallback) {
                            mCallback.call("cancel");
                        }
                    }
                });
                builder.setPositiveButton(privacyPolicyPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Backing out of the refusal only closes this alert and returns the user
                        // to the policy text.
                        builder.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        Button  positiveButton = view.findViewById(ResUtil.getResId(activity, "id", "btn_positive"));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting closes the policy dialog before reporting "positive" to the callback.
                dismiss();
                if(null != mCallback) {
                    mCallback.call("positive");
                }
            }
        });

        // The back arrow and the bottom panel are mutually exclusive, so every mode offers exactly
        // one way out.
        if(mShowBottomBtn) {
            backBtn.setVisibility(View.GONE);
            buttonPanel.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.VISIBLE);
            buttonPanel.setVisibility(View.GONE);
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //隐私政策类撤销按钮，其他默认隐藏
        if(mShowRevokeBtn){
            revokePrivacy.setVisibility(View.VISIBLE);
        }else{
            revokePrivacy.setVisibility(View.GONE);
        }

        revokePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomAlertDialog builder = new CustomAlertDialog(mActivity);
                builder.setTitle(ResUtil.getString(mActivity, "lt_remind_text"));
                builder.setCancelable(false);
                builder.setMessage(ResUtil.getString(mActivity, "lt_revoke_privacy_msg"));
                builder.setNegativeButton(ResUtil.getString(mActivity,  "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                    }
                });
                builder.setPositiveButton(ResUtil.getString(mActivity,  "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    // The steps run in order and end by terminating the process, so nothing after
                    // System.exit runs.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //登出
                        PritatixSDK.getInstance().logout(null);
                        //标识位清零
                        SharedPreferencesUtil.put(activity,"policy_exist_type_23",false);
                        //关闭隐私弹框
                        mDialog.dismiss();
                       //关闭提醒弹框
                        builder.dismiss();
                        //退出程序
                        mActivity.finish();
                        System.exit(0);
                    }
                });
                builder.create().show();
            }
        });

        mTvHtmlView = view.findViewById(ResUtil.getResId(activity, "id", "tv_html"));
        // LinkMovementMethod, set just below, replaces this one; because it extends
        // ScrollingMovementMethod, the text still scrolls while links become clickable.
        mTvHtmlView.setMovementMethod(ScrollingMovementMethod.getInstance());

        //设置为可点击超链接
        mTvHtmlView.setMovementMethod(LinkMovementMethod.getInstance());

        //请求通用协议
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fetch runs off the UI thread, and mType is read at this moment, so it
                    // reflects the type given to the latest show(). Views are touched only through
                    // runOnUiThread.
                    String html = new UrlChangeHtmlContentUtil(mActivity, game, channelNo,mType).getHtml();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new TextViewShowHtmlUtil(mActivity,mTvHtmlView).showProtocolTip(html);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Running in finally hides the loading indicator even when fetching or parsing
                    // throws, so a failed load does not leave the spinner on screen.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismiss();
                        }
                    });
                    mIsShowing = true;
                }
            }
        }).start();
    }
}
