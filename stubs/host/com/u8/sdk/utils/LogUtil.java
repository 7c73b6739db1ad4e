// Stand-in for the host framework that loads the com.u8.sdk plug-in (nobody serves it).
package com.u8.sdk.utils;

import android.util.Log;

/**
 * The host's log helper.
 */
public class LogUtil {
    private static final String TAG = "U8SDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
