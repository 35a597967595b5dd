/*
 * Stand-in for the game's Lua/C++ side: the native stand-in (stubs/native/cocos2dlua.c) hands
 * every call that PlatformSDK's native methods receive to record(), and tests and the start
 * command read CALLS.
 */
package com.mu77.aam;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeRecorder {
    /** Each entry: the method name, then its arguments as text (null where unused). */
    public static final List<String[]> CALLS = new CopyOnWriteArrayList<>();

    public static void record(String method, String arg1, String arg2, String arg3) {
        CALLS.add(new String[]{method, arg1, arg2, arg3});
    }
}
