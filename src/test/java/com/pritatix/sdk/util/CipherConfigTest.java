/*
 * Checks, each on its own under Robolectric, the pieces the SDK's configuration rests on. These
 * are the AES and DES round trips and their null or empty answers for foreign input, and values
 * read from the shipped properties, including DES-encrypted JSON config stored under the game
 * code. It also saves and reloads a properties file in a temporary folder, and checks how JsonUtil
 * handles numbers and malformed text.
 */
package com.pritatix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Properties;

/**
 * The ciphers, the shipped properties and the JSON reading that the SDK's config rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CipherConfigTest {
    /**
     * Gives each test a fresh folder that is removed afterwards, so loadConfig always starts from
     * a missing file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aesRoundTripsAndRefusesForeignText() {
        String plain = "{\"token\":\"令牌-1\"}";
        String encrypted = AesUtil.encrypt(plain);
        assertNotEquals("a fresh IV each time", encrypted, AesUtil.encrypt(plain));
        assertEquals(plain, AesUtil.decrypt(encrypted));
        // Text made elsewhere, tampered text and plain text: null, never a throw.
        assertNull(AesUtil.decrypt("uq9YR+2KUWTSP1E8c6odjm8E1WM0zVKJoHzG3UIhOAU="));
        // Flips one character (A becomes B, anything else becomes A) so the text is sure to
        // change, and decrypt must then answer null.
        char[] tampered = encrypted.toCharArray();
        tampered[20] = tampered[20] == 'A' ? 'B' : 'A';
        assertNull(AesUtil.decrypt(new String(tampered)));
        assertNull(AesUtil.decrypt("not a cipher text"));
        // Empty input comes back empty rather than null, and aesEncrypt turns null into empty.
        // Callers must tell these apart from the null that decrypt gives for bad text.
        assertEquals("", AesUtil.decrypt(""));
        assertEquals("", AesUtil.aesEncrypt(null));
        assertEquals("9", AesUtil.decrypt(AesUtil.aesEncrypt("9")));
    }

    @Test
    public void desRoundTripsAndRefusesForeignText() {
        String plain = "120001" + "2099-01-01,110001中文";
        assertEquals(plain, DesUtil.decrypt(DesUtil.encrypt(plain)));
        assertNull(DesUtil.decrypt(null));
        assertNull(DesUtil.decryptConfig(null));
        // AES text given to the DES decoder yields null, so one format is never quietly read as
        // the other.
        assertNull(DesUtil.decrypt(AesUtil.encrypt(plain)));
    }

    @Test
    public void shippedPropertiesCarryTheLocalConfig() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Must run before the lookups below, which are static calls that take no context.
        PropertiesUtil.defaultProperties(app);
        assertEquals("aam", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        assertEquals("ON", PropertiesUtil.getPropertiesValue(PropertiesUtil.LOG_SWITCH).toUpperCase());
        assertNull(PropertiesUtil.getPropertiesValue("noSuchKey"));
        assertNull(PropertiesUtil.getPropertiesValues("noSuchKey", ","));
        assertEquals("LogMonitor", PropertiesUtil.getPropertiesValues("plugs", ",")[0]);

        JSONObject config = new JSONObject(DesUtil.decryptConfig(PropertiesUtil.getPropertiesValue("aam")));
        assertEquals("http://127.0.0.1:18930/sdk/login", config.getString("loginUrl"));

        // loadConfig of a missing file is empty; saveConfig then loadConfig keeps the values.
        String dir = tmp.getRoot().getPath();
        Properties p = PropertiesUtil.loadConfig(dir, "gift.properties");
        assertTrue(p.isEmpty());
        p.setProperty("120001sid", "1");
        PropertiesUtil.saveConfig(dir, "gift.properties", p);
        assertEquals("1", PropertiesUtil.loadConfig(dir, "gift.properties").getProperty("120001sid"));
    }

    @Test
    public void jsonKeepsWholeNumbersWhole() {
        Map<String, Object> map = JsonUtil.fromJson("{\"appId\":1234567,\"isNeedCheck\":1,\"rate\":0.5,\"name\":\"x\"}");
        // appId is read through String.valueOf and then Integer.valueOf, which only works if
        // 1234567 comes back without a decimal part such as 1234567.0. The fractional 0.5 stays a
        // Double.
        assertEquals(1234567, Integer.valueOf(String.valueOf(map.get("appId"))).intValue());
        assertEquals("1", String.valueOf(map.get("isNeedCheck")));
        assertEquals(0.5, (Double) map.get("rate"), 0);
        Map<?, ?> viaInstance = JsonUtil.getInstance().fromJson("{\"code\":2000}", Map.class);
        assertEquals("2000", String.valueOf(viaInstance.get("code")));
        assertEquals("{\"a\":1}", JsonUtil.getInstance().toJson(JsonUtil.fromJson("{\"a\":1}")));
    }

    @Test
    public void jsonGivesNullForMissingOrBadText() {
        assertNull(JsonUtil.fromJson(null));
        assertNull(JsonUtil.fromJson(""));
        assertNull(JsonUtil.fromJson("您当前网络不佳，请稍后再试"));
        assertNull(JsonUtil.fromJson("[1,2]"));
        assertNull(JsonUtil.fromJson("{\"a\":"));
    }
}
