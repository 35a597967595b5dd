/*
 * Gives page JavaScript, through @JavascriptInterface methods, the user-info string passed in at
 * construction and a way to finish the hosting activity.
 */
package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * SdkActivity 网页的 JS 对象：向页面提供角色信息，页面可关闭自身
 */
public class RoleInfoObject {

    private Activity mActivity;
    private String mUserInfo;

    public RoleInfoObject(Activity activity, String userInfo) {
        mActivity = activity;
        mUserInfo = userInfo;
    }

    /**
     * 角色信息 JSON（UserBean）
     */
    @JavascriptInterface
    public String getRoleInfo() {
        return mUserInfo;
    }

    @JavascriptInterface
    public void close() {
        mActivity.finish();
    }
}
