package com.alrerix.clogic.in;

import com.alrerix.xiaomi.activation.Logger;

/**
 * Hook run from SWApplication.attachBaseContext, before any other SDK set-up. The built-in SDK
 * needs nothing there yet.
 */
public class SdkInitializer {

    public static void initialize() {
        Logger.debug("SdkInitializer: initialize");
    }
}
