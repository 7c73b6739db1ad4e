/*
 * Wraps one private SharedPreferences file, "SW_sp", for strings and booleans under fixed keys,
 * along with generic putString and getString that take any key. Every accessor opens the file on
 * first use through the shared prefs field and reuses it afterward. Missing strings read as "" and
 * missing booleans as false.
 */
package com.alrerix.xiaomi.activation;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    /**
     * Shared by every method and opened lazily from whatever context is passed first; later calls
     * ignore their context.
     */
    public static SharedPreferences prefs;

    public static void setUsername(Context context, String username) {
        putString(context, "username", username);
    }

    public static String getUsername(Context context) {
        return getString(context, "username");
    }

    public static void setUserId(Context context, String userId) {
        putString(context, "userid", userId);
    }

    public static String getUserId(Context context) {
        return getString(context, "userid");
    }

    public static void setOaid(Context context, String oaid) {
        putString(context, "oaid", oaid);
    }

    public static String getOaid(Context context) {
        return getString(context, "oaid");
    }

    public static void putString(Context context, String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("SW_sp", Context.MODE_PRIVATE);
        }
        // commit writes synchronously on the calling thread; its boolean result is dropped here.
        prefs.edit().putString(key, value).commit();
    }

    public static void setImeiDisabled(Context context, boolean disabled) {
        putBoolean(context, "imei_disable", disabled);
    }

    public static boolean isImeiDisabled(Context context) {
        return getBoolean(context, "imei_disable");
    }

    public static void setStorageDisabled(Context context, boolean disabled) {
        putBoolean(context, "storage_disable", disabled);
    }

    public static boolean isStorageDisabled(Context context) {
        return getBoolean(context, "storage_disable");
    }

    public static String getString(Context context, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("SW_sp", Context.MODE_PRIVATE);
        }
        // A missing key returns "" rather than null, so callers that test TextUtils.isEmpty treat
        // absent and empty values the same way.
        return prefs.getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("SW_sp", Context.MODE_PRIVATE);
        }
        prefs.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("SW_sp", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean(key, false);
    }

    public static void setRoleInfo(Context context, String roleId, String serverId) {
        // The role id itself is the key, so role entries share the key space with fixed keys such
        // as "userid" and with any other caller-chosen keys.
        putString(context, roleId, serverId);
    }

    public static String getRoleInfo(Context context, String roleId) {
        return getString(context, roleId);
    }

    public static boolean isAndroidIdAndMacFetchNeeded(Context context) {
        return getBoolean(context, "okNeedShowFetchAndroidIdAndMac");
    }

    public static void setAndroidIdAndMacFetchNeeded(Context context) {
        // Only ever stores true; no method here sets the flag back to false.
        putBoolean(context, "okNeedShowFetchAndroidIdAndMac", true);
    }
}
