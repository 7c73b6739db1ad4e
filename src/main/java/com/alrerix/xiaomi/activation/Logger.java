/*
 * Writes debug and error messages to Logcat under one tag, only while enabled is true; it starts
 * true and initFromConfig replaces it with SwAdIdUtil.isDebug.
 */
package com.alrerix.xiaomi.activation;

import android.content.Context;
import android.util.Log;

public class Logger {

    private static boolean enabled = true;

    public static void initFromConfig(Context context) {
        enabled = SwAdIdUtil.isDebug(context);
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d("sw_sdk_cn", msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e("sw_sdk_cn", msg);
        }
    }
}
