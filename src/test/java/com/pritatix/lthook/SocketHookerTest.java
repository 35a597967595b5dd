package com.pritatix.lthook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mu77.aam.GameTestBase;
import com.pritatix.sdk.util.IpRecordDbUtil;

import org.junit.Test;

import java.io.File;

public class SocketHookerTest extends GameTestBase {

    @Test
    public void aCachedCountryDecidesAndAnUncheckableIpIsAllowed() throws Exception {
        // The config asks for the ip check, so setup starts the hook with the game's activity.
        startGame();
        // Caches a country for each address, so these two need no lookup.
        IpRecordDbUtil.defaultDB().savaIp(activity, "198.51.100.7", "US");
        IpRecordDbUtil.defaultDB().savaIp(activity, "198.51.100.8", "CN");
        // The IPv4-mapped IPv6 form must match the plain cached address. A "US" entry refuses the
        // connection.
        assertFalse(SocketHooker.onConnect("::ffff:198.51.100.7", "443"));
        // A "CN" entry allows it.
        assertTrue(SocketHooker.onConnect("198.51.100.8", "443"));
        // Not cached and the country service cannot be reached: allowed, nothing recorded.
        assertTrue(SocketHooker.onConnect("198.51.100.9", "443"));
        assertNull(IpRecordDbUtil.defaultDB().queryIp(activity, "198.51.100.9"));
        // A failed lookup leaves no ipCheck.txt behind.
        assertFalse(new File(activity.getFilesDir(), "ipCheck.txt").exists());
    }
}
