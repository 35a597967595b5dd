/*
 * Starts the game and checks two plug-layer behaviours against the requests the backend recorded.
 * The activation report goes out exactly once per install, even when the plugins initialise again.
 * The device id comes from today's cached entry, or is empty, and no device-log request is sent.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mu77.aam.GameTestBase;
import com.pritatix.backend.Backend;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PlugTest extends GameTestBase {

    /**
     * Keeps, in arrival order, every recorded request whose path equals the given one exactly.
     */
    private static List<Backend.Request> requests(String path) {
        return Backend.REQUESTS.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    @Test
    public void activationIsReportedOncePerInstall() throws Exception {
        startGame();
        // Waits until the stored report type reads 2, the state this test treats as reported; the
        // default 0 covers a missing entry.
        waitFor("the activation report", () -> Integer.valueOf(2).equals(
                SharedPreferencesUtil.get(activity, "activate_report_file", "activate_reported_type", 0)));
        // The plugins start again (a later launch): nothing more is sent.
        PlugManager.getInstance().initOnApplication(activity);
        // The sleep gives any background send started by the second init time to run, and idling
        // the main looper flushes posted work, so a duplicate report would be recorded before the
        // count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<Backend.Request> sent = requests(LogMonitor.LOG_MONITOR_ACTIVATE);
        assertEquals(1, sent.size());
        Map<String, String> report = sent.get(0).params();
        assertEquals("aam", report.get("gameCode"));
        assertEquals("120001", report.get("media"));
        JSONObject extend = new JSONObject(report.get("extend"));
        assertEquals("LogMonitor_1.0.0", extend.getString("plug"));
        assertEquals("1.0.0", extend.getString("sdkVer"));
    }

    @Test
    public void deviceIdComesFromTodaysCacheElseEmptyWithoutTheNeDevicePlugin() throws Exception {
        startGame();
        List<Object> ids = new ArrayList<>();
        String today = DateUtil.getDateStrCompact(new Date());
        // The cache is a JSON object keyed by the compact date, for example 20240131, and only the
        // entry under today's key is used.
        SharedPreferencesUtil.put(activity, "date_device_key", "{\"" + today + "\":\"yd-cached\"}");
        NeDeviceSdkHelper.getInstanse().getDyDevice(activity, ids::add);
        // An entry under an old date does not count as today's, so the second lookup falls back to
        // the empty id.
        SharedPreferencesUtil.put(activity, "date_device_key", "{\"20000101\":\"yd-old\"}");
        NeDeviceSdkHelper.getInstanse().getDyDevice(activity, ids::add);
        assertEquals("yd-cached", ids.get(0));
        assertEquals("", ids.get(1));
        assertTrue(requests("/yidun_device_log/report").isEmpty());
    }
}
