/*
 * Wraps a single SharedPreferences file, opened in private mode and cached in a static field on
 * first use, with typed get and put helpers plus named accessors for fixed keys. Missing strings
 * read as "" and missing booleans as false. Each put uses commit, so the write completes
 * synchronously before the call returns.
 */
package com.alrerix.core.activation;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {
    /**
     * Set lazily by whichever accessor runs first. Once it is set, the Context passed to later
     * calls is not used, but the first call needs a non-null Context.
     */
    public static SharedPreferences preferences;

    public static void putString(Context context, String key, String value){
        if (preferences == null) {
            preferences = context.getSharedPreferences("SW_sp", Context.MODE_PRIVATE);
        }
        // commit blocks until the write finishes, and its boolean result is discarded.
        preferences.edit().putString(key,value).commit();
    }

    public static String getString(Context context,String key){
        if (preferences == null) {
            preferences = context.getSharedPreferences("SW_sp", Context.MODE_PRIVATE);
        }
        // Because "" is the default, callers cannot tell a missing key from a stored empty string.
        return preferences.getString(key,"");
    }

    public static void putBoolean(Context context, String key, boolean value){
        if (preferences == null) {
            preferences = context.getSharedPreferences("SW_sp", Context.MODE_PRIVATE);
        }
        preferences.edit().putBoolean(key,value).commit();
    }
    public static boolean getBoolean(Context context,String key){
        if (preferences == null) {
            preferences = context.getSharedPreferences("SW_sp", Context.MODE_PRIVATE);
        }
        return preferences.getBoolean(key,false);
    }
    /**
     * Only ever sets the flag to true; nothing in this class sets it back to false.
     */
    public static void setNeedShowFetchAndroidIdAndMac(Context context){
        SharedPrefsUtil.putBoolean(context,"okNeedShowFetchAndroidIdAndMac",true);
    }
    public static boolean isNeedShowFetchAndroidIdAndMac(Context context){
        return SharedPrefsUtil.getBoolean(context, "okNeedShowFetchAndroidIdAndMac");
    }
    public static void setImeiDisable(Context context,boolean isDisable){
        SharedPrefsUtil.putBoolean(context,"imei_disable",isDisable);
    }
    public static boolean isImeiDisable(Context context){
        return SharedPrefsUtil.getBoolean(context, "imei_disable");
    }
    public static void setStorageDisable(Context context,boolean isDisable){
        SharedPrefsUtil.putBoolean(context,"storage_disable",isDisable);
    }
    public static boolean isStorageDisable(Context context){
        return SharedPrefsUtil.getBoolean(context, "storage_disable");
    }
    /**
     * setString and readString are plain aliases of putString and getString, with no key prefix
     * added.
     */
    public static void setString(Context context,String key,String value){
        SharedPrefsUtil.putString(context,key,value);
    }
    public static String readString(Context context,String key){
        return SharedPrefsUtil.getString(context, key);
    }

    /**
     * The fixed-key accessors below all share the same preferences file as the device-id-keyed
     * activation flags.
     */
    public static void setOaid(Context context,String oaid){
        SharedPrefsUtil.putString(context,"oaid",oaid);
    }
    public static String getOaid(Context context){
        return SharedPrefsUtil.getString(context, "oaid");
    }
    public static void setUsername(Context context,String username){
        SharedPrefsUtil.putString(context,"username",username);
    }
    public static String getUsername(Context context){
        return SharedPrefsUtil.getString(context, "username");
    }
    public static void setUserid(Context context,String userid){
        SharedPrefsUtil.putString(context,"userid",userid);
    }
    public static String getUserid(Context context){
        return SharedPrefsUtil.getString(context, "userid");
    }
    /**
     * Builds a per-user key and reads the string stored there. A user id of "42" gives the key
     * "userid=42", and with no user id stored the key is "userid=".
     */
    public static String getUseridScopedString(Context context){
        String useridScope = String.format("userid=%s",SharedPrefsUtil.getUserid(context));
        return SharedPrefsUtil.getString(context, useridScope);
    }

}
