package com.alrerix.xiaomi.activation;

import android.content.Context;

/**
 * Names of the flag files: app file names in the files dir, and SD names relative to the external
 * storage root, in a folder named after the package.
 */
public class FlagFileNames {

    private static final String ACTIVATE = "sw_activate_flag";
    private static final String ACTIVATE_TIME = "sw_activate_time";
    private static final String LOGIN = "sw_login_flag";
    private static final String REGISTER = "sw_register_flag";

    public static String getActivateFileName(Context context) {
        return ACTIVATE;
    }

    public static String getActivateSdFileName(Context context) {
        return sdName(context, ACTIVATE);
    }

    public static String getActivateTimeFileName(Context context) {
        return ACTIVATE_TIME;
    }

    public static String getActivateTimeSdFileName(Context context) {
        return sdName(context, ACTIVATE_TIME);
    }

    public static String getLoginFileName(Context context) {
        return LOGIN;
    }

    public static String getLoginSdFileName(Context context) {
        return sdName(context, LOGIN);
    }

    public static String getRegisterFileName(Context context) {
        return REGISTER;
    }

    public static String getRegisterSdFileName(Context context) {
        return sdName(context, REGISTER);
    }

    // For example "com.alrerix.game/sw_login_flag".
    private static String sdName(Context context, String name) {
        return context.getPackageName() + "/" + name;
    }
}
