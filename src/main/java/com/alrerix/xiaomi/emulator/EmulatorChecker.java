/*
 * Reports whether the app runs on an emulator by matching text hints in the Build constants; one
 * lazily created shared instance does the check, and the context passed to check is not read.
 */
package com.alrerix.xiaomi.emulator;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a phone by the build's fingerprint, model and maker hints.
 */
public class EmulatorChecker {

    private static EmulatorChecker instance;

    public static EmulatorChecker getInstance() {
        if (instance == null) {
            synchronized (EmulatorChecker.class) {
                if (instance == null) {
                    instance = new EmulatorChecker();
                }
            }
        }
        return instance;
    }

    public boolean check(Context context) {
        // String.valueOf turns a null Build field into the text "null", so none of the matches
        // below can throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        // Any single hint is enough for true, except brand and device, which must both start with
        // "generic" together.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
