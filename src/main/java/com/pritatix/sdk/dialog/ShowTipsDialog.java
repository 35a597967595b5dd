/*
 * Shows a non-cancelable alert built from params and calls back "1" when its confirm button is
 * pressed. A JSON object supplies the title and msg keys. Any text that does not parse becomes the
 * whole message with an empty title. Blank params only log a debug line and show nothing.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import org.json.JSONObject;

/**
 * 游戏调用 start("Tips") 的提示弹框。params 为 JSON {"title":"...","msg":"..."}，
 * 不是 JSON 时整段作为提示内容；点击确定后回调 "1"
 */
public class ShowTipsDialog {

    private Activity mActivity;
    private String mParams;
    private Callable mCallable;

    public ShowTipsDialog(Activity activity, String params, Callable callable) {
        mActivity = activity;
        mParams = params;
        mCallable = callable;
    }

    public void showTips() {
        if (PreCheck.isAnyBlank(mParams)) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "Tips 参数为空");
            return;
        }
        String title = "";
        String msg;
        try {
            JSONObject json = new JSONObject(mParams);
            // optString gives "" for a missing key, so {"msg":"hi"} shows an empty title and no
            // error.
            title = json.optString("title");
            msg = json.optString("msg");
        } catch (Exception e) {
            // The title stays "" in this fallback.
            msg = mParams;
        }
        CustomAlertDialog builder = new CustomAlertDialog(mActivity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null callable is allowed; the dialog still closes on confirm.
                if (mCallable != null) {
                    mCallable.call("1");
                }
            }
        });
        builder.create().show();
    }
}
