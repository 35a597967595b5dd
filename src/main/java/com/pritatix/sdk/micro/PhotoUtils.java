/*
 * Downloads an image over HTTP and adds it to the shared image collection through MediaStore, then
 * reports success on the activity's UI thread. The network and write work runs on a new thread for
 * each call. On API 29 and up the entry goes under Pictures and stays pending while bytes are
 * written, and the pending flag is cleared afterwards. A failure after the entry exists deletes
 * that entry. Any failure gives false.
 */
package com.pritatix.sdk.micro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.pritatix.sdk.callback.Callable;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片并通过 MediaStore 保存到相册（API 29 起无需存储权限）
 */
public class PhotoUtils {

    /**
     * 在子线程下载保存，结果（成功 true）在主线程回调
     */
    public static void sendToCamera(final Activity activity, final String imageUrl, final Callable<Boolean> callable) {
        // A fresh thread per call keeps the network work off the main thread; the activity is held
        // until the thread ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = saveImage(activity.getContentResolver(), imageUrl);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callable != null) {
                            callable.call(success);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean saveImage(ContentResolver resolver, String imageUrl) {
        HttpURLConnection conn = null;
        Uri uri = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Connect and read each time out after 10 seconds, so a stalled server gives false
            // instead of hanging the thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            String type = conn.getContentType();
            // 只保存返回成功的图片内容
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || type == null || !type.startsWith("image/")) {
                // For example, a 404 or a text/html reply returns false before any MediaStore
                // entry exists, so there is nothing to delete.
                return false;
            }
            ContentValues values = new ContentValues();
            // The name comes from the current millisecond time, so two saves in the same
            // millisecond get the same display name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis());
            // Parameters are cut off, e.g. "image/jpeg; charset=binary" is stored as "image/jpeg".
            values.put(MediaStore.Images.Media.MIME_TYPE, type.split(";")[0].trim());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // The pending flag hides the half-written entry from other apps until it is
                // cleared below.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
            }
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = resolver.openOutputStream(uri);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                // Clearing the pending flag makes the finished image visible in the gallery.
                resolver.update(uri, values, null, null);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // 写入失败时删除未完成的记录
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            return false;
        } finally {
            if (conn != null) {
                // Disconnects on every path, including the early false returns.
                conn.disconnect();
            }
        }
    }
}
