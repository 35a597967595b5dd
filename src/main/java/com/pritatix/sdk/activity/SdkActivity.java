/*
 * Shows a web page described by the launch intent's extras. It inflates the named layout, finds
 * the WebView with id lt_webview and enables JavaScript and DOM storage. It then builds a
 * JavaScript bridge object by reflection from the class named in objectName and loads the url.
 */
package com.pritatix.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.util.ResUtil;

/**
 * SDK 网页：extras 为 url、layout（布局名）、objectName（JS 对象类名，构造参数 Activity 与 userInfo）、userInfo
 */
public class SdkActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent carries no extras, so the lookups below would
        // throw before anything is shown.
        Bundle extras = getIntent().getExtras();
        setContentView(ResUtil.getResId(this, "layout", extras.getString("layout")));
        mWebView = findViewById(ResUtil.getResId(this, "id", "lt_webview"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 页面内的跳转留在当前 WebView
        mWebView.setWebViewClient(new WebViewClient());
        // If the bridge class cannot be found or built, the error is only printed and the page
        // still loads, without the JS object.
        try {
            // JS 对象名为类的简单名
            Class<?> clazz = Class.forName(extras.getString("objectName"));
            Object jsObject = clazz.getConstructor(Activity.class, String.class).newInstance(this, extras.getString("userInfo"));
            mWebView.addJavascriptInterface(jsObject, clazz.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWebView.loadUrl(extras.getString("url"));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the superclass call, so its resources are released
        // together with the activity.
        mWebView.destroy();
        super.onDestroy();
    }
}
