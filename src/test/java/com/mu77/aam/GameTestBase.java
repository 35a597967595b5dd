package com.mu77.aam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pritatix.backend.Backend;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Starts the game as a player would, with the backend stand-in running. Static state lives as
 * long as the JVM (one Robolectric sandbox), so each test first puts it back to a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void resetGame() throws Exception {
        // Field names must match exactly, or getDeclaredField throws and every test fails in
        // setup.
        setStatic(PritatixSDK.class, "mSdkEnv", null);
        setStatic(PritatixSDK.class, "initFlag", false);
        setStatic(PritatixSDK.class, "mPritatixService", null);
        setStatic(PritatixSDK.class, "mChannelService", null);
        setStatic(PritatixSDK.class, "_instance", null);
        setStatic(PritatixSDK.class, "initFromApplication", false);
        setStatic(pritatixDelegate.class, "instance", null);
        setStatic(PlatformSDK.class, "_DeviceInfo", "");
        // -1 means no download id is recorded yet.
        setStatic(PlatformSDK.class, "id", -1L);
        // SdkConfigManager reads the game and channel from the properties when first created.
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication());
        // Forces the device info to be gathered again.
        setField(SdkConfigManager.getInstanse(), "deviceInfoBean", null);
        UCGameSdk.reset();
        // Permission requests left pending by the previous test are dropped.
        Field pending = PermissionUtil.class.getDeclaredField("sPendingRequests");
        pending.setAccessible(true);
        ((Map<?, ?>) pending.get(null)).clear();
        ProgressUtil.dismiss();
        Backend.start();
        // Clearing after start leaves no traffic recorded from earlier tests.
        Backend.clear();
        NativeRecorder.CALLS.clear();
        // The SDK's log reports go to the local backend.
        SdkConfigManager.getInstanse().setLogmonitorUrl(Backend.URL);
    }

    /**
     * Launches AppActivity, agrees to the first-run phone-state tip and grants the system request
     * that follows, then waits for the SDK's init result.
     */
    protected AppActivity startGame() throws Exception {
        // setup() drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // PlatformSDK reads AppActivity.instance once, when its class is first loaded.
        setStatic(PlatformSDK.class, "context", activity);
        // The phone-state tip is the first dialog to show; btn_positive is its agree button.
        waitFor("the phone-state tip", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(id("btn_positive")).performClick();
        waitFor("the system permission request", () -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granted before the result arrives, so later permission checks see it too.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The system's permission screen answers.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        waitFor("the SDK's init result", PritatixSDK::getInitFlag);
        return activity;
    }

    /** Starts the SDK's plugins again with this `plugs` setting, as a launch with it would. */
    protected void usePlugs(String plugs) throws Exception {
        // Writes into the live loaded properties, then runs plugin init again so it reads the new
        // value.
        properties().setProperty("plugs", plugs);
        PlugManager.getInstance().initOnApplication(activity);
    }

    /** The settings PropertiesUtil loaded, to change for one test. */
    protected static Properties properties() throws Exception {
        // Returns the live object, not a copy, so any edit changes what the SDK reads.
        Field field = PropertiesUtil.class.getDeclaredField("sProperties");
        field.setAccessible(true);
        return (Properties) field.get(null);
    }

    /** Runs the main looper's due work until done, or fails after 10 s. */
    protected void waitFor(String what, BooleanSupplier done) {
        // Deadline of 10_000 ms, polled every 20 ms, which is about 500 rounds.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles before checking, so a condition met by already pending work returns without
            // sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The calls that reached the game's native side under that method name. */
    protected static List<String[]> calls(String method) {
        List<String[]> found = new ArrayList<>();
        for (String[] call : NativeRecorder.CALLS) {
            // call[0] is the method name and the remaining entries are its arguments.
            if (call[0].equals(method)) {
                found.add(call);
            }
        }
        return found;
    }

    protected int id(String name) {
        // Returns 0 when no id has this name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    protected static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        // Only the target's own class is searched, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
