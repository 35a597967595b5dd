/*
 * Exercises PritatixSDK and SdkConfigManager directly after startGame: looking up the channel
 * service by name, reading environment values, destroy, and the privacy-consent and violating-app
 * reports. The report tests find the first request the test Backend recorded under a path, using
 * the request helper, and read its parameters. They then recompute the signature with MD5Util from
 * those same parameters and compare it with the one sent.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;

import com.mu77.aam.GameTestBase;
import com.pritatix.backend.Backend;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.util.MD5Util;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The SDK's public calls that the game side does not make: services by name, reports, destroy. */
public class PritatixSdkTest extends GameTestBase {

    @Test
    public void servicesByNameEnvironmentAndDestroy() throws Exception {
        startGame();
        assertEquals(activity.getFilesDir().getAbsolutePath(), PritatixSDK.getEnv("FilesDir"));
        // "channel", "uc" and the no-argument getInstance all return the very same ChannelService
        // object, as the assertSame checks show.
        IChannelService channel = PritatixSDK.getInstance("channel");
        assertTrue(channel instanceof ChannelService);
        assertSame(channel, PritatixSDK.getInstance("uc"));
        assertSame(channel, PritatixSDK.getInstance());

        // Social calls to a plugin this build does not ship answer nothing.
        List<String> answers = new ArrayList<>();
        channel.share("ltshare", "{}", answers::add);
        channel.invite("ltshare", "{}", answers::add);
        channel.request("ltshare", "{}", answers::add);
        assertTrue(answers.isEmpty());

        // After destroy the no-argument instance is null and the init flag is false.
        PritatixSDK.destroy();
        assertNull(PritatixSDK.getInstance());
        assertFalse(PritatixSDK.getInitFlag());
    }

    @Test
    public void privacyConsentAndViolatingAppsAreReported() throws Exception {
        startGame();
        UserBean user = new UserBean();
        user.setSid("sid-1");
        List<Object> done = new ArrayList<>();
        // The done list only signals completion; the wait ends as soon as anything arrives in it.
        SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(user, true, "login", "privacy", done::add);
        waitFor("the consent report", () -> !done.isEmpty());
        Map<String, String> consent = request("/api/log_report!gdprAgreeLog.action").params();
        assertEquals("2", consent.get("node"));
        assertEquals("sid-1", consent.get("account"));
        // The sign is the MD5 of the sent updateTime followed by the literal "lt_report_log"; a
        // change to either side breaks this check.
        assertEquals(MD5Util.getMD5(consent.get("updateTime") + "lt_report_log"), consent.get("sign"));

        // No listed app installed: nothing is reported; one installed: its number is.
        SdkConfigManager.getInstanse().setAppInfo(Collections.singletonMap("P-7", "com.cheat.tool"));
        // This first call runs while the listed package is not installed; the later count of
        // exactly one report request shows it sent nothing.
        SdkConfigManager.getInstanse().reportAppInfo(activity, user);
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.cheat.tool";
        Shadows.shadowOf(activity.getPackageManager()).installPackage(cheat);
        SdkConfigManager.getInstanse().reportAppInfo(activity, user);
        waitFor("the violating-app report", () -> request("/api/plugin_check_log!report.action") != null);
        // Once the report has appeared, the pause gives any stray second report time to arrive
        // before the requests are counted.
        Thread.sleep(200);
        assertEquals(1, Backend.REQUESTS.stream().filter(r -> r.path.equals("/api/plugin_check_log!report.action")).count());
        Map<String, String> report = request("/api/plugin_check_log!report.action").params();
        assertEquals("P-7", report.get("packageNo"));
        // The sign is getMd5 over "aam", the package number, the user's sid, the sent checkTime
        // and SdkConstant.G_2, concatenated in that order.
        assertEquals(MD5Util.getMd5("aam" + "P-7" + "sid-1" + report.get("checkTime") + SdkConstant.G_2), report.get("sign"));
    }

    /**
     * Returns the first recorded request whose path matches exactly, or null if none has arrived
     * yet, so waits can poll it until it is non-null.
     */
    private static Backend.Request request(String path) {
        for (Backend.Request r : Backend.REQUESTS) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }
}
