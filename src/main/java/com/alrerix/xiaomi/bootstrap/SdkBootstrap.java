package com.alrerix.xiaomi.bootstrap;

import android.app.Activity;

import com.alrerix.xiaomi.activation.Logger;

/**
 * Hook run by SdkDispatcher.onCreate on the built-in route, before the built-in SDK's onCreate.
 * The built-in SDK needs nothing there yet.
 */
public class SdkBootstrap {

    private static final SdkBootstrap instance = new SdkBootstrap();

    public static SdkBootstrap getInstance() {
        return instance;
    }

    public void prepare(Activity activity) {
        Logger.debug("SdkBootstrap: prepare " + activity);
    }
}
