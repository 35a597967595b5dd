/*
 * Handles DownloadManager broadcasts. When the finished download's id equals PlatformSDK.id, it
 * resolves the downloaded file to a filesystem path, launches the system package installer on it
 * and reports download_success through PlatformSDK.LuaGameCallback. Any exception on the way
 * reports download_failed instead. A click on the download notification only shows a toast.
 */
package com.mu77.aam;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

public class CompleteReceiver extends BroadcastReceiver {

    private static final String TAG = "PlatformSDK";

    /**
     * Fetched again from the context on each completed download.
     */
    private DownloadManager downloadManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Toast.makeText(context, "下载完成！", Toast.LENGTH_LONG).show();
                // 0L is the fallback when the extra is absent.
                long extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);

                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // Other downloads end with just the toast; only the id held in PlatformSDK.id
                // triggers an install.
                if (extraDownloadId == PlatformSDK.id) {
                    Uri uri = downloadManager.getUriForDownloadedFile(extraDownloadId);
                    // Null when the URI scheme is neither content nor file; new File(null) then
                    // throws NullPointerException and the catch reports download_failed.
                    String uriString = getFilePathFromUri(context, uri);
                    System.out.println("-----------------------CompleteReceiver 转换后----路径uriString = " + uriString);
                    //跳转到安装页面
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // A receiver's context is not an activity, so the new-task flag is needed to
                    // start one; the read grant lets the installer open the content URI built
                    // below.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //兼容7.0
                        context.getApplicationContext().getPackageName();
                        String authority = PlatformSDK.fileprovider;
                        // 7.0以上需要通过FileProvider封装的Uri来提供读取完整路径的权限
                        Uri apkUri = FileProvider.getUriForFile(context, authority, new File(uriString));
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {
                        installIntent.setDataAndType(Uri.fromFile(new File(uriString)), "application/vnd.android.package-archive");
                    }
                    context.startActivity(installIntent);
                    // Sent once the installer screen is started, not after the install itself
                    // finishes.
                    PlatformSDK.LuaGameCallback("DowloadApk", "download_success", 0);
                }
            } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                Toast.makeText(context, "点击通知了....", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PlatformSDK.LuaGameCallback("DowloadApk", "download_failed", 0);
        }
    }

    /**
     * Turns a content URI into a path by reading the DATA column of the first row the resolver
     * returns, and a file URI into its absolute path; any other scheme yields null.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String path = null;
        if ("content".equals(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                path = cursor.getString(columnIndex);
            } finally {
                // Closes the cursor even when reading the column throws.
                cursor.close();
            }
        } else if ("file".equals(uri.getScheme())) {
            path = new File(uri.getPath()).getAbsolutePath();
        }
        return path;
    }

}
