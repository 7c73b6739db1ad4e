// Stand-in for the host framework that loads the com.u8.sdk plug-in (nobody serves it).
package com.u8.sdk;

import android.app.Application;
import android.content.Context;

/**
 * The host's application class; keeps itself so the host can read its configuration before an
 * activity is known.
 */
public class U8Application extends Application {
    private static U8Application instance;

    public static U8Application getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }
}
