/*
 * Exposes JavaScript-callable methods that let a page in a WebView close its hosting activity,
 * open an external app or its download link, switch orientation, reload a stored URL, save an
 * image to the gallery and share an image through a social plugin. Save and share report their
 * outcome back to the page through commonCallJs, which runs a call such as downloadImageSuccess(1)
 * on the UI thread. The activity and web view passed to the constructor are used by every method.
 * reloadUrl is static, so all instances share one value.
 */
package com.pritatix.sdk.micro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;

import org.json.JSONObject;

public class MicroObject {
    private Activity mActivity;
    private WebView mWebView;
    /**
     * Static and public, so one value is shared by every instance; reload loads whatever it holds
     * when the page calls it.
     */
    public static String reloadUrl;

    public MicroObject(Activity act, WebView webView) {
        this.mActivity = act;
        this.mWebView = webView;
    }

    /**
     * 关闭页面的方法
     */
    @JavascriptInterface
    public void closeThisWebView() {
        if (this.mActivity != null) {
            this.mActivity.finish();
        }
    }

    /**
     * 打开LTC
     */
    @JavascriptInterface
    public void openLTC(final String scheme, final String downloadUrl) {
        try {
            // Repeated taps within the fast-click window are dropped silently.
            if (BaseUtil.isFastClick()) {
                return;
            }
            if (this.mActivity == null) {
                return;
            }
            // JavaScript bridge calls arrive on a background thread, so the toast is posted to the
            // UI thread.
            if (PreCheck.isAnyBlank(scheme, downloadUrl)) {
                this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity,"参数缺失~", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "点击打开雷霆村：" + scheme + "-" + downloadUrl);
            // When the fixed target package is not installed, the download URL is opened in any
            // app that handles a browsable VIEW intent; otherwise the scheme URI is sent straight
            // to that package in a new task.
            if (!ApkUtil.hasInstallApp(this.mActivity, "com.gbits.rastar")) {
                this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(downloadUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mActivity.startActivity(intent);
                    }
                });

                return;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(scheme));
                intent.setPackage("com.gbits.rastar");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法说明：设置横竖屏，1竖屏，其他横屏
     */
    @JavascriptInterface
    public void switchWVOrientation(int type){
        try {
            if (this.mActivity == null) {
                return;
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "点击横竖屏切换："+type);
            int orientation;
            // Only 1 means portrait; any other value, such as 0 or 2, requests sensor landscape.
            if(type == 1) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }

            mActivity.setRequestedOrientation(orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 函数功能：重新加载页面
     */
    @JavascriptInterface
    public void reload() {
        try {
            // loadUrl must run on the web view's thread, and bridge calls come from a background
            // thread, so the work is posted to the view.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(reloadUrl);
                    Toast.makeText(mActivity, "再次尝试打开页面", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 函数功能：关闭当前页面
     */
    @JavascriptInterface
    public void close() {
        try {
            // Unlike closeThisWebView there is no null check here; a null activity throws and the
            // exception is swallowed.
            this.mActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only URLs beginning with "http" are accepted. Anything else reports downloadImageSuccess(0)
     * at once, and otherwise the page later receives 1 or 0 from the save callback.
     */
    @JavascriptInterface
    public void intentSavePic(final String photoUri) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "保存图片到本地相册：" + photoUri);
            if (PreCheck.isAnyBlankOrNull(photoUri) || !photoUri.startsWith("http")) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "传入图片链接有误");
                commonCallJs("downloadImageSuccess(0)");
                return;
            }
            saveToGallery(this.mActivity, photoUri, new Callable<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                if (success) {
                                    commonCallJs("downloadImageSuccess(1)");
                                } else {
                                    commonCallJs("downloadImageSuccess(0)");
                                }
                            }
                        }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends a JSON object with type "netPhoto" and the photo URL to the "ltshare" social plugin. A
     * bad URL or a missing plugin reports triggerNativeShareSuccess(0) without sharing.
     */
    @JavascriptInterface
    public void triggerNativeShare(final String photoUri) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "分享图片："+photoUri);
            if(PreCheck.isAnyBlankOrNull(photoUri)||!photoUri.startsWith("http")){
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "传入图片链接有误");
                commonCallJs("triggerNativeShareSuccess(0)");
                return;
            }
            JSONObject data = new JSONObject();
            data.put("type","netPhoto");
            data.put("photoUri", photoUri);
            SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug("ltshare",mActivity);
            if (null == socialPlug) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG,"未集成雷霆分享插件");
                commonCallJs("triggerNativeShareSuccess(0)");
                return;
            }
            socialPlug.share(data.toString(), new Callable<String>() {
                        @Override
                        public void call(String param) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "微社区分享返回结果："+param);
                            // Only a status that is the string "1" counts as success; any other
                            // value, or a missing key, reports 0.
                            Map<String, Object> returnMap = new Gson().fromJson(param, Map.class);
                            Object status = returnMap.get("status");
                            if("1".equals(status)){
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "triggerNativeShareSuccess(1)");
                                commonCallJs("triggerNativeShareSuccess(1)");
                            }else{
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "triggerNativeShareSuccess(0)");
                                commonCallJs("triggerNativeShareSuccess(0)");
                            }
                        }

                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通用的调用JS接口
     */
    private void commonCallJs(final String method) {
        // Without an activity there is no way to post to the UI thread, so the result is dropped
        // and only logged.
        if (mActivity == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "Micro activity为空");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // evaluateJavascript only exists from KITKAT onward, so older devices fall
                    // back to loading a javascript: URL.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        mWebView.loadUrl("javascript:" + method);
                    } else {
                        mWebView.evaluateJavascript("javascript:" + method, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 保存图片到相册
     * @param savePicUrl 另存为图片的地址
     */
    private void saveToGallery(final Activity activity, final String savePicUrl, final Callable<Boolean> callable) {
        // From Android Q onward no storage permission is requested and the image goes straight to
        // PhotoUtils.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            PhotoUtils.sendToCamera(activity, savePicUrl, callable);
            return;
        }
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,};
        String title = "保存图片到相册需要获取您设备的存储权限，是否同意获取？";
        PermissionUtil.showPrivacyPermissionTip(mActivity, title, permissions, new Callable<Map<String, String[]>>() {
            @Override
            public void call(Map<String, String[]> map) {
                // The system request is made only when the privacy tip's callback returns a
                // non-empty "AGREE" list; otherwise the page gets downloadImageSuccess(0).
                if (map == null || map.size() <= 0 || map.get("AGREE").length <= 0) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "保存图片失败，未开启存储权限");
                    commonCallJs("downloadImageSuccess(0)");
                    return;
                }
                String text = ResUtil.getString(mActivity, "lt_request_permission_msg");
                // Asks for the permission with request code 256. A grant saves the image, while a
                // denial reports downloadImageSuccess(0) and returns true.
                PermissionUtil.requestPermission(mActivity, 256, text, 0,
                        new PermissionUtil.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                PhotoUtils.sendToCamera(activity, savePicUrl, callable);
                            }
                        },
                        new PermissionUtil.PermissionDenied() {
                            @Override
                            public boolean onPermissionDenied(int requestCode) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "保存图片失败，未开启存储权限");
                                commonCallJs("downloadImageSuccess(0)");
                                return true;
                            }
                        }
                );
            }
        });
    }
}
