/*
 * Checks small utilities under Robolectric, with properties loaded before each test. They cover
 * the IP-to-country cache, encrypted privacy records and other file helpers, input checks, MD5 and
 * cookie signatures, and resource lookups. Device values and the HTML protocol text are checked
 * too. Each test calls the helpers directly and reads results back through the same helpers or the
 * shadow framework.
 */
package com.pritatix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.Spanned;
import android.telephony.TelephonyManager;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.view.MyURLSpan;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

/**
 * The smaller rules the SDK rests on: ip cache, shared record files, checks and digests, device
 * values and the protocol text view.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PropertiesUtil.defaultProperties(app);
    }

    @Test
    public void ipCacheKeepsTheLatestCountryAndSkipsANullContext() {
        // A second save for the same IP makes later queries return the newer country.
        IpRecordDbUtil db = IpRecordDbUtil.defaultDB();
        db.savaIp(app, "198.51.100.20", "US");
        db.savaIp(app, "198.51.100.20", "CN");
        assertEquals("CN", db.queryIp(app, "198.51.100.20"));
        // Values are parameters, not SQL.
        String odd = "198.51.100.21' OR '1'='1";
        assertNull(db.queryIp(app, odd));
        db.savaIp(app, odd, "JP");
        assertEquals("JP", db.queryIp(app, odd));
        assertEquals("CN", db.queryIp(app, "198.51.100.20"));
        // No activity yet: nothing cached, nothing thrown.
        db.savaIp(null, "198.51.100.22", "US");
        assertNull(db.queryIp(null, "198.51.100.20"));
    }

    @Test
    public void privacyRecordsLiveInTheSharedDataFiles() throws Exception {
        SdkConfigManager config = SdkConfigManager.getInstanse();
        String file = "privacy_record_test";
        assertFalse(config.isPrivacyPolicyReport(file));
        config.addAgreePrivacyPolicyRecord(file);
        assertTrue(config.isPrivacyPolicyReport(file));
        // Records are stored under the game code, an underscore and the file name, as DES text
        // that decrypts to content starting with the channel 120001.
        String stored = FileUtil.loadPritatixData("aam_" + file);
        assertTrue(DesUtil.decrypt(stored).startsWith("120001"));
        config.cancelPrivacyPolicyRecord(file);
        assertFalse(config.isPrivacyPolicyReport(file));
        // A record that is not this build's cipher text is dropped.
        FileUtil.savePritatixData("garbage", "aam_" + file);
        assertFalse(config.isPrivacyPolicyReport(file));
        assertEquals("", FileUtil.loadPritatixData("aam_" + file));

        File ipCheck = new File(app.getFilesDir(), "ipCheck.txt");
        // addData appends, so the two calls leave both lines, in order.
        FileUtil.addData(ipCheck.getPath(), "198.51.100.7=US\n");
        FileUtil.addData(ipCheck.getPath(), "198.51.100.9=JP\n");
        assertEquals("198.51.100.7=US\n198.51.100.9=JP\n", FileUtil.readAssetsTxt(new java.io.FileInputStream(ipCheck)));
        String asset = AesUtil.encrypt("<p>协议</p>") + "\n";
        // An asset of AES text plus a newline decrypts to the plain HTML, without the trailing
        // newline.
        assertEquals("<p>协议</p>", FileUtil.readAssetsAesTxt(new ByteArrayInputStream(asset.getBytes("UTF-8"))));
        assertEquals("lt_ic_permission_camera", new JSONObject(FileUtil.readJsonFile("permissions.json", app))
                .getJSONObject("camera").getString("icon"));
        assertEquals("", FileUtil.readJsonFile("missing.json", app));
    }

    @Test
    public void checksAndDigests() {
        // isAnyBlank treats whitespace-only and null as blank but the literal text null as filled.
        // isAnyBlankOrNull also counts the text null, which String.valueOf produces for a null
        // object.
        assertTrue(PreCheck.isAnyBlank(" "));
        assertTrue(PreCheck.isAnyBlank("a", null));
        assertFalse(PreCheck.isAnyBlank("a", "null"));
        assertTrue(PreCheck.isAnyBlankOrNull(String.valueOf((Object) null)));
        assertFalse(PreCheck.isAnyBlankOrNull("0"));
        assertTrue(PreCheck.isNum("120001"));
        assertFalse(PreCheck.isNum("12a"));
        assertFalse(PreCheck.isNum(null));
        assertFalse(PreCheck.isNum(""));
        // Eleven digits starting with 1 pass; ten digits, or a leading 2, fail.
        assertTrue(PreCheck.isPhoneNum("13800138000"));
        assertFalse(PreCheck.isPhoneNum("1380013800"));
        assertFalse(PreCheck.isPhoneNum("23800138000"));

        // The same digest of abc: getMD5 gives upper-case hex and getMd5 gives lower-case.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Util.getMD5("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMd5("abc"));
        Date day = new GregorianCalendar(2024, 0, 31, 23, 59, 58).getTime();
        assertEquals("20240131", DateUtil.getDateStrCompact(day));
        assertEquals("2024-01-31 23:59:58", DateUtil.getTimeFormat(day, "yyyy-MM-dd HH:mm:ss"));
        // Cookie signatures: today's date inside, upper-case MD5 but for the Md5 form.
        String today = DateUtil.getDateStrCompact(new Date());
        // Parentheses and % separators wrap the values and the date. The pay cookie instead joins
        // its three values and SocketHelper.G3() with nothing between them, and has no date.
        assertEquals(MD5Util.getMD5("(13800138000%42%" + today + ")"), CookieUtil.encryptMobileCookie("13800138000", "42"));
        assertEquals(MD5Util.getMd5("(PX-1%600%" + today + ")"), CookieUtil.encryptMsgMd5("PX-1", "600"));
        assertEquals(MD5Util.getMD5("PX-1600u1" + SocketHelper.G3()), CookieUtil.createPayCookie("PX-1", "600", "u1"));

        assertTrue(ResUtil.getResId(app, "string", "lt_confirm_text") > 0);
        // A missing resource gives 0 from getResId and empty text from getString, not an
        // exception.
        assertEquals(0, ResUtil.getResId(app, "drawable", "no_such_drawable"));
        assertEquals("确定", ResUtil.getString(app, "lt_confirm_text"));
        assertEquals("", ResUtil.getString(app, "no_such_string"));
    }

    @Test
    public void deviceValuesNeverThrowAndOaidAnswersOnTheMainThread() {
        // A language alone gives its code; with a country it gives language-dash-country, for
        // example en-US.
        assertEquals("en", PhoneUtil.getLanguage(withLocale(new Locale("en"))));
        assertEquals("en-US", PhoneUtil.getLanguage(withLocale(Locale.US)));
        // No phone-state permission: empty, not an exception; granted: the device's value.
        assertEquals("", PhoneUtil.getImei(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        assertEquals("861234567890123", PhoneUtil.getImei(app));

        final Object[] answer = new Object[2];
        // The callback is delivered on the main thread, so the looper must be idled before answer
        // is read.
        PhoneUtil.getOAID(app, new Callable<Object>() {
            @Override
            public void call(Object data) {
                answer[0] = data;
                answer[1] = Thread.currentThread();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> oaid = (Map<?, ?>) answer[0];
        assertEquals(Looper.getMainLooper().getThread(), answer[1]);
        // Only the types are checked, since the values depend on the device.
        assertTrue(oaid.get("oaid") instanceof String);
        assertTrue(oaid.get("oaidCode") instanceof Integer);
    }

    @Test
    public void protocolHtmlLinksBecomeSdkLinks() {
        TextView view = new TextView(app);
        // Both links, the in-app switchToPrivacy target and the web address, end up as MyURLSpan,
        // and no plain URLSpan is left.
        new TextViewShowHtmlUtil(app, view).showProtocolTip(
                "<p>请阅读<a href=\"switchToPrivacy\">《隐私政策》</a>与<a href=\"https://example.com/a\">《用户协议》</a></p>");
        Spanned text = (Spanned) view.getText();
        assertTrue(text.toString().contains("《隐私政策》"));
        assertEquals(2, text.getSpans(0, text.length(), MyURLSpan.class).length);
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
        new TextViewShowHtmlUtil(app, view).showProtocolTip(null);
        assertEquals("", view.getText().toString());
    }

    /**
     * Builds a context whose configuration carries the given locale, leaving the application's own
     * configuration unchanged.
     */
    private Context withLocale(Locale locale) {
        Configuration c = new Configuration(app.getResources().getConfiguration());
        c.setLocale(locale);
        return app.createConfigurationContext(c);
    }
}
