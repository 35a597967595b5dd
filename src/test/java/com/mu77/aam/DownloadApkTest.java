/*
 * Follows PlatformSDK.downloadApk from start to finish on a started game. It checks the
 * unknown-sources settings prompt and the download_start callback, then a progress poll fed by a
 * replacement DownloadManager. The completion broadcast must lead to a download_success callback
 * and an install intent with a content URI. The nested Downloads provider answers the query for
 * the saved file's path, which the test points at the expected APK location. Finally, a completion
 * for another ID and a notification click must produce no callback and no started activity.
 */
package com.mu77.aam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.time.Duration;

public class DownloadApkTest extends ScreenTestBase {

    /** The system's download provider: it knows where each finished download was saved. */
    public static class Downloads extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single row holding path, whatever the URI, selection or
            // order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void downloadReportsStartProgressAndInstallsTheFinishedApk() throws Exception {
        startGame();
        Application app = activity.getApplication();
        PlatformSDK.downloadApk("http://127.0.0.1:18930/game.apk", "game.apk");
        // downloadApk stores its request ID in PlatformSDK.id, which resetGame set to -1
        // beforehand.
        long id = PlatformSDK.id;
        // Unknown sources are off: the install check opens their settings page for this app.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The package URI names this app, so the settings screen opens for com.mu77.aam itself.
        assertEquals(Uri.parse("package:com.mu77.aam"), settings.getData());
        // Fields are method, event and payload; a new download starts with payload "0".
        assertArrayEquals(new String[]{"LuaGameCallback", "DowloadApk", "download_start", "0"}, calls("LuaGameCallback").get(0));

        // The system reports a quarter of the bytes; the next poll hands that to the game.
        PlatformSDK.downloadManager = new DownloadManager(app) {
            @Override
            public Cursor query(Query query) {
                MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_TOTAL_SIZE_BYTES});
                cursor.addRow(new Object[]{250, 1000});
                return cursor;
            }
        };
        // Advancing the main looper by 150 ms lets the next scheduled poll run. Its callback is
        // the second one recorded, after download_start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("250|1000", calls("LuaGameCallback").get(1)[2]);
        assertEquals("DowloadApk_Progress", calls("LuaGameCallback").get(1)[1]);

        DownloadManager system = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request was enqueued on the system DownloadManager before the swap, so that
        // manager's shadow holds it under id and can mark it successful.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(system).getRequest(id));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        Downloads.path = apk.getAbsolutePath();
        // Registered under the "downloads" authority so the lookup of the finished file's location
        // reaches the Downloads provider.
        Robolectric.setupContentProvider(Downloads.class, "downloads");

        // Clearing the recorded calls puts the success callback at index 0.
        NativeRecorder.CALLS.clear();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // idle() delivers the broadcast on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("download_success", calls("LuaGameCallback").get(0)[2]);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        // The install intent uses a content URI under PlatformSDK's file-provider authority with
        // the APK MIME type, not a plain file path.
        assertEquals(PlatformSDK.fileprovider, install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Another download's completion and a click on the notification tell the game nothing.
        NativeRecorder.CALLS.clear();
        // id + 1 belongs to another download, so the receiver must ignore it; the notification
        // click must likewise start nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls("LuaGameCallback").isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
