/*
 * Package manager helpers. They check whether a package is installed, hash this app's first
 * signing certificate, find the first installed package from a map of codes to package names, and
 * read this app's version name. Failures are caught and give false or an empty string instead of
 * throwing.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Map;

public class ApkUtil {

    public static boolean hasInstallApp(Context context, String packageName) {
        try {
            // Any exception, including the one for an unknown package, counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 本包签名证书的MD5，取不到时返回空串
     */
    public static String getApkFileSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first signature is used; its hex character form is what gets hashed.
                return MD5Util.getMD5(signatures[0].toCharsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 违规应用列表为 packageNo -> 包名，返回第一个已安装应用的packageNo，没有则返回空串
     */
    public static String getInstallApp(Context context, Map<String, String> appMap) {
        if (appMap == null) {
            return "";
        }
        // 列表来自服务端JSON，值不一定是String
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) appMap).entrySet()) {
            // Entries are checked in the map's own iteration order, so which code counts as first
            // depends on the map passed in; a null value is checked as the text "null".
            if (hasInstallApp(context, String.valueOf(entry.getValue()))) {
                return String.valueOf(entry.getKey());
            }
        }
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
