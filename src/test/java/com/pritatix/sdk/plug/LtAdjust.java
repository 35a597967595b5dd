/*
 * Records one short line in the static SEEN list for each monitor callback that reaches this
 * plugin, so tests can check which report and lifecycle calls the plug layer forwarded, and in
 * what order.
 */
package com.pritatix.sdk.plug;

import android.content.Intent;

import com.pritatix.sdk.plug.base.MonitorPlug;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test double of the LtAdjust monitor plugin, which this build does not ship: records what reaches it. */
public class LtAdjust extends MonitorPlug {
    /**
     * Static and copy-on-write, so entries added on any thread are visible to a test that reads
     * the list later. Nothing here clears it, so entries build up across every use in the same
     * JVM.
     */
    public static final List<String> SEEN = new CopyOnWriteArrayList<>();

    @Override
    public void eventReport(String key, String value) {
        SEEN.add("event " + key + "=" + value);
    }

    @Override
    public void login(String json) {
        SEEN.add("login");
    }

    @Override
    public void onPause() {
        SEEN.add("pause");
    }

    @Override
    public void onResume() {
        SEEN.add("resume");
    }

    @Override
    public void onNewIntent(Intent intent) {
        SEEN.add("newIntent " + intent.getAction());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SEEN.add("activityResult " + requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SEEN.add("permissionsResult " + requestCode);
    }
}
