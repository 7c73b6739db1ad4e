package com.alrerix.core.activation;

import android.content.Context;
import android.text.TextUtils;

/**
 * Login and register-report flags. Each is an encrypted string in an app file mirrored to an SD
 * card file; unlike the activation flag, neither uses SharedPreferences.
 */
public class ActivateLoginFlagHelper {

    public static String getLoginFlag(Context c) {
        LogUtil.d("OkActivateLoginFlagUtil getFlag() is called");
        // A non-empty app copy overwrites the SD card copy. Otherwise a non-empty SD card copy
        // restores the app file.
        String m = AppFileUtil.readFile(c, FlagFilePaths.getLoginFlagAppFile(c));
        if (TextUtils.isEmpty(m)) {
            LogUtil.w("not get the activate login flag form the app file");
            m = SdCardFileUtil.readFile(c, FlagFilePaths.getLoginFlagSdFile(c));
            if (TextUtils.isEmpty(m)) {
                LogUtil.w("not get the activate login flag from the sd card file");
            } else {
                LogUtil.d("get the activate login flag from the sd card file");
                AppFileUtil.writeFile(c, FlagFilePaths.getLoginFlagAppFile(c), m);
            }
        } else {
            LogUtil.d("get the activate login flag from the app file");
            SdCardFileUtil.writeFile(c, FlagFilePaths.getLoginFlagSdFile(c), m);
        }

        // Only a non-empty value is decrypted. An empty result is returned as read.
        return !TextUtils.isEmpty(m) ? new FlagCipher().decrypt(m) : m;
    }

    public static void saveLoginFlag(Context c) {
        LogUtil.d("OkActivateLoginFlagUtil saveFlag() is called");
        // App id and device id are joined with no separator: app id "12" and device id "345" give
        // "12345" before encryption.
        String s = new FlagCipher().encrypt(DeviceInfo.getAppId(c) + DeviceInfo.getDeviceId(c));

        boolean b0 = AppFileUtil.writeFile(c, FlagFilePaths.getLoginFlagAppFile(c), s);
        if (b0) {
            LogUtil.d("save activate login flag to app file successfully");
        } else {
            LogUtil.d("save activate login flag to app file failed");
        }
        boolean b = SdCardFileUtil.writeFile(c, FlagFilePaths.getLoginFlagSdFile(c), s);
        if (b) {
            LogUtil.d("save activate login flag to sd card file successfully");
        } else {
            LogUtil.d("save activate login flag to sd card file failed");
        }

    }

    public static String getRegisterReportFlag(Context c) {
        LogUtil.d("OkActivateLoginFlagUtil getRegisterReportFlag() is called");
        // Same mirroring between the two files as for the login flag.
        String m = AppFileUtil.readFile(c, FlagFilePaths.getRegisterReportAppFile(c));
        if (TextUtils.isEmpty(m)) {
            LogUtil.w("not get the register report flag form the app file");
            m = SdCardFileUtil.readFile(c, FlagFilePaths.getRegisterReportSdFile(c));
            if (TextUtils.isEmpty(m)) {
                LogUtil.w("not get the register report flag from the sd card file");
            } else {
                LogUtil.d("get the register report flag from the sd card file");
                AppFileUtil.writeFile(c, FlagFilePaths.getRegisterReportAppFile(c), m);
            }
        } else {
            LogUtil.d("get the register report flag from the app file");
            SdCardFileUtil.writeFile(c, FlagFilePaths.getRegisterReportSdFile(c), m);
        }

        return !TextUtils.isEmpty(m) ? new FlagCipher().decrypt(m) : m;
    }

    public static void saveRegisterReportFlag(Context c) {
        LogUtil.d("OkActivateLoginFlagUtil saveRegisterReportFlag() is called");
        String m = SharedPrefsUtil.getUserid(c);
        // App id, device id and user id are joined with no separators: "12", "345", "u9" give
        // "12345u9". With no stored user id, the last part is "".
        m = String.format("%s%s%s", DeviceInfo.getAppId(c), DeviceInfo.getDeviceId(c), m);
        String s = new FlagCipher().encrypt(m);
        boolean b0 = AppFileUtil.writeFile(c, FlagFilePaths.getRegisterReportAppFile(c), s);
        if (b0) {
            LogUtil.d("save register report flag to app file successfully");
        } else {
            LogUtil.d("save register report flag to app file failed");
        }
        boolean b = SdCardFileUtil.writeFile(c, FlagFilePaths.getRegisterReportSdFile(c), s);
        if (b) {
            LogUtil.d("save register report flag to sd card file successfully");
        } else {
            LogUtil.d("save register report flag to sd card file failed");
        }
    }

}
