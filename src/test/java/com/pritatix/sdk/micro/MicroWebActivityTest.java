/*
 * Builds MicroWebActivity from a hand-made intent carrying url and screenOrientation, then calls
 * the MicroObject bridge methods from Java the way the page's script would. Each result is
 * observed through the JavaScript the bridge evaluates back into the WebView, through a toast,
 * through the requested orientation, or through the activity finishing. The second test serves an
 * image from a local HttpServer on a free port and captures what saving writes through
 * Robolectric's content resolver.
 */
package com.pritatix.sdk.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.mu77.aam.ScreenTestBase;
import com.pritatix.backend.Backend;
import com.pritatix.sdk.util.PropertiesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

/** The community page and the calls its JS bridge (MicroObject) takes from the page. */
public class MicroWebActivityTest extends ScreenTestBase {

    /**
     * Body served for /a.png; only its length is compared with the bytes written.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};

    /**
     * These tests build the activity without startGame, so the SDK properties are loaded before
     * each one.
     */
    @Before
    public void loadSettings() {
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication());
    }

    @Test
    public void thePageAndItsBridge() throws Exception {
        String url = Backend.URL + "/micro/page?userId=u1";
        Intent intent = new Intent().putExtra("url", url).putExtra("screenOrientation", "1");
        MicroWebActivity page = Robolectric.buildActivity(MicroWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(viewId("lt_webview"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // screenOrientation "1" in the intent gives portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        MicroObject bridge = (MicroObject) shadowOf(web).getJavascriptInterface("MicroObject");

        // Loading another page first lets the check after reload show that reload went back to the
        // original url rather than just keeping the current one.
        web.loadUrl("about:blank");
        bridge.reload();
        waitForToast("再次尝试打开页面");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Passing 0 switches the page to sensor landscape.
        bridge.switchWVOrientation(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());

        // An ftp url is answered with downloadImageSuccess(0).
        bridge.intentSavePic("ftp://127.0.0.1/a.png");
        waitFor("the refusal", () -> "javascript:downloadImageSuccess(0)".equals(shadowOf(web).getLastEvaluatedJavascript()));

        bridge.triggerNativeShare(Backend.URL + "/a.png");
        // No share plugin is present, so the bridge answers triggerNativeShareSuccess(0).
        waitFor("no share plugin", () -> "javascript:triggerNativeShareSuccess(0)".equals(shadowOf(web).getLastEvaluatedJavascript()));

        bridge.closeThisWebView();
        assertTrue(page.isFinishing());
    }

    @Test
    public void savePictureStoresTheDownloadedImageAndFailsOnAMissingOne() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler declares the exact body length, writes the body and closes the exchange so
        // the client sees a complete response.
        images.createContext("/a.png", ex -> {
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, PNG.length);
            ex.getResponseBody().write(PNG);
            ex.close();
        });
        images.start();
        try {
            MicroWebActivity page = Robolectric.buildActivity(MicroWebActivity.class,
                    new Intent().putExtra("url", Backend.URL + "/micro/page")).setup().get();
            WebView web = page.findViewById(viewId("lt_webview"));
            MicroObject bridge = (MicroObject) shadowOf(web).getJavascriptInterface("MicroObject");
            ShadowContentResolver resolver = shadowOf(page.getContentResolver());
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            // Robolectric's content resolver numbers its inserts from 1
            resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);

            bridge.intentSavePic("http://127.0.0.1:" + images.getAddress().getPort() + "/a.png");
            // A successful save is answered with (1), and the captured stream holding PNG.length
            // bytes shows the whole body was written.
            waitFor("the saved picture", () -> "javascript:downloadImageSuccess(1)".equals(shadowOf(web).getLastEvaluatedJavascript()));
            assertEquals(PNG.length, saved.size());
            ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
            assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
            // The insert's MIME type image/png matches the served Content-Type; the later update
            // sets IS_PENDING to 0.
            assertEquals(Integer.valueOf(0), resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Images.Media.IS_PENDING));

            // No context serves /missing.png, so the download fails; it is answered with (0) and
            // no second insert is made.
            bridge.intentSavePic("http://127.0.0.1:" + images.getAddress().getPort() + "/missing.png");
            waitFor("the failure", () -> "javascript:downloadImageSuccess(0)".equals(shadowOf(web).getLastEvaluatedJavascript()));
            assertEquals(1, resolver.getInsertStatements().size());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            images.stop(0);
        }
    }
}
