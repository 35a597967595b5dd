/*
 * Installs MultiDex as soon as the base context is attached, so secondary dex files can be loaded
 * before onCreate runs.
 */
package com.pritatix.sdk;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class PritatixApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
