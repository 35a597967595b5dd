package com.pritatix.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.pritatix.sdk.callback.Callable;

import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 设备信息：读不到（无权限、无硬件等）时返回空串，不抛异常，不联网
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class PhoneUtil {
    /**
     * 本包未集成OAID服务时回调的错误码（设备不支持）
     */
    private static final int OAID_UNSUPPORTED = 1008612;

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getImeiForWd(Context context) {
        return getImei(context);
    }

    public static String getWdImei(Context context) {
        return getImei(context);
    }

    /**
     * 优先读网卡wlan0，读不到再读WifiInfo
     */
    public static String getMac(Context context) {
        String mac = getLogmonitorMac();
        return mac.isEmpty() ? getLocalMacAddressFromWifiInfo(context) : mac;
    }

    public static String getWdMac(Context context) {
        return getMac(context);
    }

    public static String getLocalMacAddressFromWifiInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 读网卡wlan0的硬件地址
     */
    public static String getLogmonitorMac() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] address = ni == null ? null : ni.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getSerialno() {
        try {
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            return serial == null ? "" : serial;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getSerialNumber() {
        return getSerialno();
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getDeviceMODEL() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * 当前语言，如 "en"，有地区时为 "en-US"
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /**
     * 检测刘海屏（Android 9 起），在界面布局后记录安全区
     */
    public static void getNotchInfo(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout == null) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "无刘海屏");
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "刘海屏安全区：top=" + cutout.getSafeInsetTop() + " left=" + cutout.getSafeInsetLeft()
                            + " right=" + cutout.getSafeInsetRight() + " bottom=" + cutout.getSafeInsetBottom());
                }
            }
        });
    }

    /**
     * 异步回调 {"oaid": String, "oaidCode": Integer}；本包未集成OAID服务，回调空oaid与错误码
     */
    public static void getOAID(Context context, final Callable<Object> callable) {
        final Map<String, Object> result = new HashMap<>();
        result.put("oaid", "");
        result.put("oaidCode", OAID_UNSUPPORTED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callable != null) {
                    callable.call(result);
                }
            }
        });
    }

    /**
     * 隐藏状态栏和导航栏（沉浸式）
     */
    public static void setFullScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
