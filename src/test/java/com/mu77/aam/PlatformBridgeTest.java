/*
 * Calls PlatformSDK's static bridge methods directly after startGame and checks their answers:
 * version, device string, clipboard text, TapTap detection and URL-scheme launch. The second test
 * turns on the LogMonitor and LtAdjust plugins. It then checks that resume and pause, a new
 * intent, activity and permission results and a sign-in each reach LtAdjust, in the order recorded
 * in its SEEN list.
 */
package com.mu77.aam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.pritatix.sdk.plug.LtAdjust;

import org.junit.Test;

import java.util.Arrays;

/** The game's other calls into PlatformSDK, and the activity's lifecycle reaching the SDK's plugins. */
public class PlatformBridgeTest extends GameTestBase {

    @Test
    public void bridgeCallsAnswerTheGame() throws Exception {
        startGame();
        assertEquals("1.0.0", PlatformSDK.getVersionString());
        // The device type is manufacturer, model and SDK level joined by colons.
        assertEquals(Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.SDK, PlatformSDK.getDeviceType());

        // An empty clipboard yields "" rather than null.
        assertEquals("", PlatformSDK.getClipboardText());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "GIFT-2026"));
        assertEquals("GIFT-2026", PlatformSDK.getClipboardText());

        assertFalse(PlatformSDK.isInstallTapTap());
        PackageInfo tapTap = new PackageInfo();
        tapTap.packageName = "com.taptap";
        // Detection follows the package "com.taptap" appearing in the package manager.
        shadowOf(activity.getPackageManager()).installPackage(tapTap);
        assertTrue(PlatformSDK.isInstallTapTap());

        // Drains the activities started during launch so the next one read is the URL-scheme
        // intent.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        PlatformSDK.callUrlScheme("aam://open?page=shop");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("aam://open?page=shop"), opened.getData());
    }

    @Test
    public void lifecycleAndResultsReachThePlugins() throws Exception {
        startGame();
        usePlugs("LogMonitor,LtAdjust");
        // Cleared after usePlugs so entries from launch and plugin start do not count.
        LtAdjust.SEEN.clear();

        controller.pause().resume();
        controller.newIntent(new Intent("aam.OPEN"));
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        PlatformSDK.onRequestPermissionsResult(4, new String[0], new int[0]);
        PlatformSDK.signIn(0);
        // The sign-in answer arrives later on the main looper. Waiting for onSignInResult lets it
        // finish before SEEN is compared.
        waitFor("the sign-in result", () -> !calls("onSignInResult").isEmpty());

        assertEquals(Arrays.asList("pause", "resume", "newIntent aam.OPEN", "activityResult 1", "permissionsResult 4", "login"),
                LtAdjust.SEEN);
    }
}
