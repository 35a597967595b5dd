/*
 * Runs the blocking and asynchronous HTTP helpers against the server at Backend.URL, and checks
 * the log-monitor reports built on them. Each async call hands its reply to an Answer, and await
 * polls until the callback has run, then insists it ran on the main looper's thread. Checks read
 * what the server received from Backend.REQUESTS, either as the last entry or by searching for a
 * field value, because other reports may land in the same list.
 */
package com.pritatix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.mu77.aam.GameTestBase;
import com.pritatix.backend.Backend;
import com.pritatix.sdk.callback.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP helpers against the backend stand-in: the body on success, the network-failure text on
 * any failure, callbacks on the main thread; and the log-monitor reports built on them.
 */
public class HttpUtilsTest extends GameTestBase {
    /**
     * Text the helpers put in their result on failure. The checks use contains, not equals, so
     * they only require that this text is present.
     */
    private static final String NET_ERROR = "您当前网络不佳，请稍后再试";

    /** Collects one async answer and the thread it arrived on. */
    private static class Answer implements Callable<String> {
        String text;
        /**
         * Stays null until call runs, so await waits on it rather than on text; a null reply still
         * counts as an answer.
         */
        Thread thread;

        @Override
        public void call(String data) {
            text = data;
            thread = Thread.currentThread();
        }
    }

    @Before
    public void loadProperties() {
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication());
    }

    private Answer await(Answer answer) {
        waitFor("the async answer", () -> answer.thread != null);
        assertSame("callbacks arrive on the main thread", Looper.getMainLooper().getThread(), answer.thread);
        return answer;
    }

    private Backend.Request last() {
        // The newest recorded request. It only points at the call under test right after a
        // blocking call or an awaited answer.
        return Backend.REQUESTS.get(Backend.REQUESTS.size() - 1);
    }

    @Test
    public void blockingCallsGiveTheBodyOrTheFailureText() throws Exception {
        String entry = HttpUtils.get(Backend.URL + "/micro/entry", "channelNo=120001&game=aam&nickname=n&token=t&userId=u1");
        assertTrue(entry, new JSONObject(entry).getJSONObject("data").getString("enterUrl").endsWith("userId=u1"));
        assertEquals("success", new JSONObject(HttpUtils.post(Backend.URL + "/api/x", "a=1")).getString("status"));
        assertEquals("a=1", last().body);

        assertTrue(HttpUtils.get(Backend.URL + "/no/such/page", "").contains(NET_ERROR));
        // A null base URL, and a URL beginning with the text null, both end in the failure text
        // instead of throwing.
        assertTrue(HttpUtils.get(null, "ip=1").contains(NET_ERROR));
        assertTrue(HttpUtils.post("null/aam/1", "a=1").contains(NET_ERROR));
    }

    @Test
    public void asyncCallsAnswerOnTheMainThread() throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        // The values hold +, =, & and Chinese characters, so the form encoding must round-trip
        // exactly for the server-side params to equal the map.
        form.put("token", "a+b=c&d");
        form.put("sign", "签名");
        Answer formAnswer = new Answer();
        HttpUtils.asyncPost(Backend.URL + "/api/form", form, formAnswer);
        assertEquals("success", new JSONObject(await(formAnswer).text).getString("status"));
        assertEquals(form, last().params());

        Answer failed = new Answer();
        HttpUtils.asyncGet(Backend.URL + "/no/such/page", "", failed);
        assertTrue(await(failed).text.contains(NET_ERROR));

        Map<String, String> json = new HashMap<>();
        json.put("sid", "s1");
        json.put("game", "aam");
        json.put("key", "K-1");
        Answer activated = new Answer();
        // asyncPostJson sends the map as a JSON body, so the key is read back with JSONObject
        // rather than through params.
        HttpUtilsNew.asyncPostJson(Backend.URL + "/aes/user/activate", json, activated);
        assertEquals("0", new JSONObject(await(activated).text).getString("status"));
        assertEquals("K-1", new JSONObject(last().body).getString("key"));

        Answer offline = new Answer();
        HttpUtilsNew.asyncPostJson("null/aes/user/activate", json, offline);
        assertTrue(await(offline).text.contains(NET_ERROR));
    }

    @Test
    public void httpGetFileKeepsOnlyASuccessfulDownload() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Writes the response to the given path and returns that file. A failed download returns
        // null and leaves no file behind, as the last lines check.
        File saved = HttpUtils.httpGetFile(new File(dir, "red.json").getPath(),
                Backend.URL + "/micro/red?token=t&userId=u2", 5000);
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("isShow"));

        File missing = new File(dir, "missing.txt");
        assertNull(HttpUtils.httpGetFile(missing.getPath(), Backend.URL + "/no/such/file", 5000));
        assertFalse(missing.exists());
    }

    /** The log-monitor post whose params hold that field value (other tests' reports may arrive too). */
    private Map<String, String> posted(String field, String value) {
        // A one-element array lets the lambda hand its match out, because captured locals must be
        // effectively final.
        Backend.Request[] found = new Backend.Request[1];
        waitFor("the report with " + field + "=" + value, () -> {
            for (Backend.Request r : Backend.REQUESTS) {
                if (value.equals(r.params().get(field))) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        assertTrue(found[0].path.startsWith("/api/"));
        return found[0].params();
    }

    @Test
    public void eventLogPostsThePlainOrTheEncryptedValue() throws Exception {
        ExceptionReportUtil.eventLog(RuntimeEnvironment.getApplication(), false, "plain_key", "stack 1", "aam", "120001");
        Map<String, String> plain = posted("key", "plain_key");
        assertEquals("stack 1", plain.get("value"));
        assertEquals("120001", plain.get("channel"));
        // The sign is the upper-case MD5 of the game code, SdkConstant.G_2 and the createDate sent
        // in the same request, so it is recomputed from the posted date.
        assertEquals(MD5Util.getMD5("aam" + com.pritatix.sdk.SdkConstant.G_2 + plain.get("createDate")), plain.get("sign"));

        ExceptionReportUtil.eventLog(RuntimeEnvironment.getApplication(), true, "encoded_key", "stack 2", "aam", "120001");
        // With the flag true, the posted value is AES text that decrypts back to the stack string.
        assertEquals("stack 2", AesUtil.decrypt(posted("key", "encoded_key").get("value")));

        Map<String, String> ad = new HashMap<>();
        ad.put("event", "ad_show");
        ExceptionReportUtil.doReportAdLog(ad);
        assertEquals("aam", posted("event", "ad_show").get("gameCode"));
    }
}
