/*
 * Loads the URL from the intent in a full-page WebView with JavaScript and DOM storage on, and
 * registers a MicroObject bridge under that name. The screenOrientation extra gives portrait for
 * "1" and sensor landscape for any other non-blank value, and leaves orientation alone when blank.
 * The URL is also stored in MicroObject's static reloadUrl before loading.
 */
package com.pritatix.sdk.micro;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

/**
 * 微社区页面：extras 为 url 与 screenOrientation（"1" 竖屏，其他非空值横屏，空值不改变方向），
 * JS 对象为 MicroObject
 */
public class MicroWebActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String orientation = getIntent().getStringExtra("screenOrientation");
        if ("1".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (!PreCheck.isAnyBlank(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(ResUtil.getResId(this, "layout", "lt_custom_webview"));
        mWebView = findViewById(ResUtil.getResId(this, "id", "lt_webview"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new MicroObject(this, mWebView), "MicroObject");
        // 页面调用 reload() 时重新加载的地址
        MicroObject.reloadUrl = url;
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released along with
        // the page.
        mWebView.destroy();
        super.onDestroy();
    }
}
