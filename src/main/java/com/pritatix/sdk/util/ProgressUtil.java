package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 全局唯一的加载提示
 */
public class ProgressUtil {
    private static ProgressDialog sDialog;

    public static void showTipSupportCancelable(Activity activity, String msg, boolean cancelable) {
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sDialog = new ProgressDialog(activity);
        sDialog.setMessage(msg);
        sDialog.setCancelable(cancelable);
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    public static void dismiss() {
        try {
            if (sDialog != null && sDialog.isShowing()) {
                sDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sDialog = null;
    }
}
