/*
 * A blank argument only raises a toast and starts nothing. A JSON argument starts SdkActivity for
 * a result. Robolectric only records started intents, so the test builds the activity itself from
 * the captured intent, then reads its WebView and the RoleInfoObject bridge to check that the url
 * and the role fields reached the page.
 */
package com.pritatix.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.mu77.aam.ScreenTestBase;
import com.pritatix.backend.Backend;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.js.RoleInfoObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** BaseService.showWebView: blank input, then a role's page in SdkActivity. */
public class SdkActivityTest extends ScreenTestBase {

    @Test
    public void showWebViewNeedsInputThenOpensThePageWithTheRoleObject() throws Exception {
        startGame();
        // A single space already counts as blank: the toast is shown and no activity is started.
        PritatixSDK.getInstance().showWebView(" ");
        assertEquals("参数不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        String url = Backend.URL + "/role";
        PritatixSDK.getInstance().showWebView("{\"url\":\"" + url + "\",\"userId\":\"u1\",\"roleId\":\"r1\","
                + "\"roleName\":\"小明\",\"zoneId\":\"z1\",\"zoneName\":\"一区\",\"notifyUrl\":\"" + url + "/notify\"}");
        // The page is started for a result, so its intent is taken from the for-result queue.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SdkActivity.class.getName(), intent.getComponent().getClassName());

        SdkActivity page = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        WebView web = page.findViewById(id("lt_webview"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        RoleInfoObject role = (RoleInfoObject) shadowOf(web).getJavascriptInterface("RoleInfoObject");
        JSONObject info = new JSONObject(role.getRoleInfo());
        // The input's userId comes back under the key sid in getRoleInfo, while roleName keeps its
        // own key.
        assertEquals("u1", info.getString("sid"));
        assertEquals("小明", info.getString("roleName"));
        // Calling close on the bridge finishes the hosting SdkActivity.
        role.close();
        assertTrue(page.isFinishing());
    }
}
