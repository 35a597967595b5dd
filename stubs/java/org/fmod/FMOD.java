/*
 * Stand-in for the FMOD audio engine's Java bridge: it only records whether it is running.
 */
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static void close() {
        sContext = null;
    }

    public static boolean checkInit() {
        return sContext != null;
    }
}
