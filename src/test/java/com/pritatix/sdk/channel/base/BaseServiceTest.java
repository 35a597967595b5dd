/*
 * Checks BaseService calls after startGame: device info in its plain and tagged forms, property
 * lookups, and how eventReport routes among monitor plugins. Encryption is checked by decrypting
 * tag "1" fields with AesUtil and comparing them with the plain getUUID values. Routing is checked
 * through LtAdjust.SEEN, which the test clears first, and through the answers given to the
 * callback.
 */
package com.pritatix.sdk.channel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mu77.aam.GameTestBase;
import com.mu77.aam.PlatformSDK;
import com.mu77.aam.pritatixDelegate;
import com.pritatix.backend.Backend;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.plug.LtAdjust;
import com.pritatix.sdk.util.AesUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BaseServiceTest extends GameTestBase {

    @Test
    public void uuidIsThePlainDeviceInfoAndTagsOneAndFiveEncryptIt() throws Exception {
        startGame();
        JSONObject plain = new JSONObject(PlatformSDK.getUUID());
        assertEquals("0", plain.getString("is_xposed"));
        assertTrue(plain.getString("osVer").length() > 0);
        // With tag "1", osVer and terminInfo come back encrypted while is_xposed stays a plain
        // "0".
        JSONObject encrypted = new JSONObject(PritatixSDK.getInstance().getDeviceInfo("1"));
        assertEquals(plain.getString("osVer"), AesUtil.decrypt(encrypted.getString("osVer")));
        assertEquals(plain.getString("terminInfo"), AesUtil.decrypt(encrypted.getString("terminInfo")));
        assertEquals("0", encrypted.getString("is_xposed"));
        // Tag "5" gives an object of exactly three keys, one of them encode set to "1".
        JSONObject five = new JSONObject(PritatixSDK.getInstance().getDeviceInfo("5"));
        assertEquals("1", five.getString("encode"));
        assertEquals(3, five.length());
    }

    @Test
    public void propertiesFallBackToTheChannelTypeWhenBlank() throws Exception {
        startGame();
        assertEquals("aam", PlatformSDK.getPropertiesValue("game"));
        // "media" resolves to 120001, the same channel number that sign-in returns as channelNo.
        assertEquals("120001", PlatformSDK.getPropertiesValue("media"));
    }

    @Test
    public void eventReportRoutesByPlugName() throws Exception {
        startGame();
        usePlugs("LogMonitor,LtAdjust");
        // SEEN is cleared so events recorded elsewhere do not enter the list compared below.
        LtAdjust.SEEN.clear();
        List<Object> answers = new ArrayList<>();
        IChannelService sdk = PritatixSDK.getInstance();
        // A blank name reaches every monitor plugin; "AF" splits its keys between LtAdjust and the
        // absent GoogleAnalytics, and needs the comma (a lone comma gives empty keys); a plugin's
        // own name reaches it alone.
        sdk.eventReport("", "level", "3", answers::add);
        sdk.eventReport("AF", "purchase,buy", "6", answers::add);
        sdk.eventReport("AF", "purchase", "7", answers::add);
        sdk.eventReport("AF", ",", "8", answers::add);
        sdk.eventReport("LtAdjust", "share", "1", answers::add);
        // AF with "purchase" alone records nothing, and "," records an empty key as "event =8".
        assertEquals(Arrays.asList("event level=3", "event purchase=6", "event =8", "event share=1"), LtAdjust.SEEN);
        // A name no plugin has: "10".
        sdk.eventReport("Nope", "level", "3", answers::add);
        // Only the unknown name answered; every routed call gave no answer through the callback.
        assertEquals(Collections.singletonList("10"), answers);
        // The exception log goes to the log monitor.
        pritatixDelegate.getInstance().eventReport("LogMonitor", "lua_error", "boom");
        waitFor("the exception log", () -> Backend.REQUESTS.stream().anyMatch(
                r -> r.path.startsWith("/api/") && r.body.contains("lua_error")));
    }
}
