/*
 * Wraps a CustomScaleDialog that asks the user to confirm a permission step, showing an icon, a
 * title and a message and reporting the choice to a listener. The constructor builds the dialog at
 * once. Widgets are looked up and filled only inside the view-creation callback, so the icon,
 * title and message are read from the fields when that callback runs, not when the setters are
 * called. Both buttons dismiss the dialog first and then notify the listener, if one is set.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

public class PermissionConfirmDialog {
    private String mIcon;
    private String mTitle;
    private String mMsg;

    private ImageView iv_icon;
    private TextView alertdialog_title_text;
    private TextView tv_content;
    private TextView btn_cancle;
    private Button btn_positive;
    private Context mContext;
    private CustomScaleDialog mDialog;

    public PermissionConfirmDialog(Context context) {
        this.mContext = context;
        setContentView();
    }

    private void setContentView() {
        // Only configures the dialog here: layout name, cancelable flag and the callback that
        // binds views.
        mDialog = CustomScaleDialog.newInstance(mContext,CustomScaleDialog.DIALOG_TYPE_NORMAL);
        mDialog.setLayoutRatio(-1f,-1f,-1,-1);
        mDialog.setContentView("lt_permission_confirm_dialog",false);
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view,int screenOrientation) {
                iv_icon = view.findViewById(ResUtil.getResId(mContext,"id", "iv_icon"));
                alertdialog_title_text = view.findViewById(ResUtil.getResId(mContext,"id", "alertdialog_title_text"));
                tv_content = view.findViewById(ResUtil.getResId(mContext,"id", "tv_content"));
                btn_positive = view.findViewById(ResUtil.getResId(mContext,"id", "btn_positive"));
                btn_cancle = view.findViewById(ResUtil.getResId(mContext,"id", "btn_cancle"));

                // mIcon is a drawable name resolved to a resource id at view-creation time;
                // setIcon replaces a blank name with a default drawable name.
                iv_icon.setImageResource(ResUtil.getResId(mContext,"drawable",mIcon));
                alertdialog_title_text.setText(mTitle);
                tv_content.setText(mMsg);

                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing before the callback means any dialog the listener opens
                        // appears after this one has closed.
                        dismiss();
                        if(null != mListener) {
                            mListener.confirm();
                        }
                    }
                });

                btn_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if(null != mListener) {
                            mListener.cancle();
                        }
                    }
                });

            }
        });
    }


    /**
     * Optional; when it is null, either button only dismisses the dialog.
     */
    private PermissionTipListener mListener;

    public void setListener(PermissionTipListener mListener) {
        this.mListener = mListener;
    }

    public void setIcon(String icon) {
        // Blank input falls back to a default, for example setIcon("") stores
        // "lt_ic_permission_phone".
        this.mIcon =  PreCheck.isAnyBlank(icon)? "lt_ic_permission_phone": icon;
    }

    public void setTitle(String mTitle) {
        // Same fallback rule as setIcon: a blank title becomes a fixed default title string.
        this.mTitle = PreCheck.isAnyBlank(mTitle)? "提示": mTitle;
    }

    public void setMsg(String mMsg) {
        // A blank message becomes a fixed placeholder text rather than leaving the view empty.
        this.mMsg = PreCheck.isAnyBlank(mMsg)? "无内容" : mMsg;
    }

    public void show() {
        if(null != mDialog) {
            // The context is cast to Activity here, so the dialog must be constructed with an
            // Activity context.
            mDialog.show((Activity) mContext);
        }
    }

    public void dismiss() {
        if(null != mDialog) {
            mDialog.dismiss();
        }
    }

    public interface PermissionTipListener {
        void confirm();
        void cancle();
    }
}
