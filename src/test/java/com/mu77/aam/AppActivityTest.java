/*
 * Drives AppActivity through GameTestBase.startGame and checks what a launch sets up. That means
 * the keep-screen-on flag, a Cocos2dxGLSurfaceView as the first content child, FMOD initialised
 * and a ChannelService as the SDK instance. A second test serves a config holding only a success
 * status from a local HTTP server and expects init to still succeed. A third clears the SDK's
 * stored config by reflection and expects the package-abnormal dialog with init left false. The
 * first test also prints the init flag and every recorded native call so the start command's
 * output can be read.
 */
package com.mu77.aam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.channel.ChannelService;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.fmod.FMOD;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.uc.gamesdk.UCGameSdk;

/** The start: README's start command runs this class and reads what it prints. */
public class AppActivityTest extends GameTestBase {

    static class ExitWatcher extends SDKEventReceiver {
        boolean exited;

        @Subscribe(event = 15)
        private void onExitSucc() {
            exited = true;
        }
    }

    @Test
    public void startsTheGameAndTheSdkThenQuitsOnDestroy() throws Exception {
        startGame();
        System.out.println("SDK init result (PritatixSDK.getInitFlag): " + PritatixSDK.getInitFlag());
        System.out.println("Calls that reached the game's native side: " + NativeRecorder.CALLS.size());
        // Each recorded call is printed as its fields joined by " | ". The first field is the
        // method name, which calls() matches on.
        for (String[] call : NativeRecorder.CALLS) {
            System.out.println("  " + String.join(" | ", call));
        }

        // FLAG_KEEP_SCREEN_ON is one bit among the window flags, so it is checked by masking.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(FMOD.checkInit());
        assertTrue(PritatixSDK.getInstance() instanceof ChannelService);

        ExitWatcher watcher = new ExitWatcher();
        // Registered before teardown so the event sent during destroy is not missed.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(watcher);
        // Walks the activity through pause, stop and destroy in order. The test then waits for the
        // exit event and expects FMOD to be shut down.
        controller.pause().stop().destroy();
        waitFor("the quit request at the UC SDK", () -> watcher.exited);
        assertFalse(FMOD.checkInit());
    }

    @Test
    public void aServedConfigWithoutItsTokenLeavesTheShippedOneInUse() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // property URL.
        HttpServer config = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        config.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        config.start();
        Properties properties = properties();
        // Changes the live Properties that PropertiesUtil loaded, so this launch reads the URL.
        // The finally block removes it and stops the server so later tests see the shipped
        // settings.
        properties.setProperty("sdkConfigUrl", "http://127.0.0.1:" + config.getAddress().getPort());
        try {
            startGame();
            assertTrue(PritatixSDK.getInitFlag());
        } finally {
            properties.remove("sdkConfigUrl");
            config.stop(0);
        }
    }

    @Test
    public void missingConfigShowsThePackageAbnormalDialog() throws Exception {
        // A game code with no config in the properties and none saved.
        Field config = SdkConfigManager.class.getDeclaredField("mLocalSdkConfig");
        // mLocalSdkConfig and mGame are private fields of the singleton, set directly through
        // reflection.
        config.setAccessible(true);
        config.set(SdkConfigManager.getInstanse(), null);
        Field game = SdkConfigManager.class.getDeclaredField("mGame");
        game.setAccessible(true);
        game.set(SdkConfigManager.getInstanse(), "nogame");
        try {
            // startGame is not used because it waits for a successful init, which this path must
            // not reach.
            activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            waitFor("the package-abnormal dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The expected title is read from the app's own string resource by name, so the test
            // follows whatever text that resource holds.
            assertEquals(activity.getString(activity.getResources().getIdentifier("lt_package_abnormal_text", "string", activity.getPackageName())),
                    shadowOf(dialog).getTitle().toString());
            assertFalse(PritatixSDK.getInitFlag());
        } finally {
            game.set(SdkConfigManager.getInstanse(), "aam");
        }
    }
}
