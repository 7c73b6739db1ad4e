/*
 * Gathers device and app facts through static lookups. Each lookup falls back to "" when a value
 * is null or an exception occurs, so callers get text rather than null.
 */
package com.alrerix.xiaomi.activation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device and app facts sent with every request. Each lookup gives "" when it is unavailable.
 */
public class DeviceInfo {

    /**
     * The Android id stands for the device id.
     */
    public static String getDeviceId(Context context) {
        // The device id is the same value that getAndroidId returns.
        return getAndroidId(context);
    }

    public static String getOsVersion() {
        return orEmpty(Build.VERSION.RELEASE);
    }

    public static String getAppVersion(Context context) {
        try {
            // Flags 0 ask only for basic package info, which includes versionName and
            // firstInstallTime.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return orEmpty(info.versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrand() {
        return orEmpty(Build.BRAND);
    }

    public static String getLang() {
        // This returns only the language code, such as "en", with no country part; it has no try
        // block or null check.
        return Locale.getDefault().getLanguage();
    }

    public static String getPackageName(Context context) {
        // A null context gives "".
        return context == null ? "" : orEmpty(context.getPackageName());
    }

    /**
     * Needs READ_PHONE_STATE; newer systems refuse it to apps, which gives "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // The permission is checked first, so a missing grant returns "" before
            // TelephonyManager is called.
            if (!PermissionUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null, for example on a device without telephony, and orEmpty
            // turns that into "".
            return orEmpty(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMac(Context context) {
        try {
            // WifiManager is taken from the application context rather than from the caller's
            // context.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Epoch milliseconds as text.
     */
    public static String getFirstInstallTime(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The install time is a long in milliseconds, written as decimal text.
            return String.valueOf(info.firstInstallTime);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The SIM operator code, for example "46000".
     */
    public static String getOperators(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // With no SIM the operator is empty, and a null result also becomes "".
            return orEmpty(tm.getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Every text lookup above passes through this helper, so none of them returns null.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
