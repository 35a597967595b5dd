package com.pritatix.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.view.PermissionConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限说明弹窗与运行时权限申请。
 * 说明弹窗回调 {"AGREE": 同意的权限}，拒绝时回调空map；申请码对应权限：4 读取手机状态，256 写存储。
 */
public class PermissionUtil {
    private static final String AGREE = "AGREE";
    private static final int CODE_READ_PHONE_STATE = 4;
    private static final int CODE_WRITE_EXTERNAL_STORAGE = 256;

    /**
     * 已向系统申请、等待结果的请求：申请码 -> 回调
     */
    private static final Map<Integer, PendingRequest> sPendingRequests = new HashMap<>();

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public interface PermissionDenied {
        /**
         * @return true 表示已自行处理，否则提示申请说明
         */
        boolean onPermissionDenied(int requestCode);
    }

    private static class PendingRequest {
        final String rationale;
        final PermissionGrant grant;
        final PermissionDenied denied;

        PendingRequest(String rationale, PermissionGrant grant, PermissionDenied denied) {
            this.rationale = rationale;
            this.grant = grant;
            this.denied = denied;
        }
    }

    /**
     * 申请权限前的说明弹窗，图标与标题取permissions.json中包含该权限的一项
     */
    public static void showPrivacyPermissionTip(Activity activity, String msg, String[] permissions, Callable<Map<String, String[]>> callable) {
        PrivacyPermissionBean bean = null;
        Map<String, PrivacyPermissionBean> beans = SdkConfigManager.getInstanse().getPrivacyPermissionMap(activity);
        if (beans != null && permissions != null && permissions.length > 0) {
            for (PrivacyPermissionBean item : beans.values()) {
                if (item.getPermissions() != null && Arrays.asList(item.getPermissions()).contains(permissions[0])) {
                    bean = item;
                    break;
                }
            }
        }
        showTip(activity, bean == null ? null : bean.getIcon(), bean == null ? null : bean.getTitle(), msg, permissions, callable);
    }

    /**
     * 按permissions.json中的名称（如 camera、storage）依次弹出说明，最后回调全部同意的权限
     */
    public static void showPrivacyPermissionTip(Activity activity, String[] names, Callable callable) {
        showNamedTips(activity, names, 0, new ArrayList<String>(), callable);
    }

    private static void showNamedTips(final Activity activity, final String[] names, final int index, final List<String> agreed, final Callable callable) {
        if (names == null || index >= names.length) {
            Map<String, String[]> result = new HashMap<>();
            if (!agreed.isEmpty()) {
                result.put(AGREE, agreed.toArray(new String[0]));
            }
            if (callable != null) {
                callable.call(result);
            }
            return;
        }
        Map<String, PrivacyPermissionBean> beans = SdkConfigManager.getInstanse().getPrivacyPermissionMap(activity);
        PrivacyPermissionBean bean = beans == null ? null : beans.get(names[index].trim());
        if (bean == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未配置的权限说明：" + names[index]);
            showNamedTips(activity, names, index + 1, agreed, callable);
            return;
        }
        showTip(activity, bean.getIcon(), bean.getTitle(), bean.getMsg(), bean.getPermissions(), new Callable<Map<String, String[]>>() {
            @Override
            public void call(Map<String, String[]> data) {
                if (data.get(AGREE) != null) {
                    agreed.addAll(Arrays.asList(data.get(AGREE)));
                }
                showNamedTips(activity, names, index + 1, agreed, callable);
            }
        });
    }

    private static void showTip(final Activity activity, final String icon, final String title, final String msg,
                                final String[] permissions, final Callable<Map<String, String[]>> callable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionConfirmDialog dialog = new PermissionConfirmDialog(activity);
                dialog.setIcon(icon);
                dialog.setTitle(title);
                dialog.setMsg(msg);
                dialog.setListener(new PermissionConfirmDialog.PermissionTipListener() {
                    @Override
                    public void confirm() {
                        Map<String, String[]> result = new HashMap<>();
                        result.put(AGREE, permissions == null ? new String[0] : permissions);
                        if (callable != null) {
                            callable.call(result);
                        }
                    }

                    @Override
                    public void cancle() {
                        if (callable != null) {
                            callable.call(new HashMap<String, String[]>());
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 已授权时直接回调grant，否则向系统申请，结果由onRequestPermissionsResult分发
     *
     * @param flag 保留参数
     */
    public static void requestPermission(Activity activity, int requestCode, String rationale, int flag,
                                         PermissionGrant grant, PermissionDenied denied) {
        String permission = getPermission(requestCode);
        if (activity == null || permission == null) {
            onDenied(activity, requestCode, rationale, denied);
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            if (grant != null) {
                grant.onPermissionGranted(requestCode);
            }
            return;
        }
        sPendingRequests.put(requestCode, new PendingRequest(rationale, grant, denied));
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest request = sPendingRequests.remove(requestCode);
        if (request == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        if (granted) {
            if (request.grant != null) {
                request.grant.onPermissionGranted(requestCode);
            }
        } else {
            onDenied(activity, requestCode, request.rationale, request.denied);
        }
    }

    private static void onDenied(Activity activity, int requestCode, String rationale, PermissionDenied denied) {
        boolean handled = denied != null && denied.onPermissionDenied(requestCode);
        if (!handled && activity != null && !PreCheck.isAnyBlank(rationale)) {
            Toast.makeText(activity, rationale, Toast.LENGTH_SHORT).show();
        }
    }

    private static String getPermission(int requestCode) {
        switch (requestCode) {
            case CODE_READ_PHONE_STATE:
                return Manifest.permission.READ_PHONE_STATE;
            case CODE_WRITE_EXTERNAL_STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                return null;
        }
    }
}
