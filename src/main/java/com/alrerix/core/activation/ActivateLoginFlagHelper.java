/*
 * Keeps two more encrypted markers with the same two-file scheme as the activation flag, but with
 * no SharedPreferences copy. The login flag is built from the game id and the device id; the
 * register-report flag also appends the stored user id. Each getter reads the app file first and
 * external storage second, copies what it finds into the other file, and returns it decrypted.
 * Each saver encrypts its text and writes both files, so a getter returns the same concatenated
 * text that the matching saver built.
 */
package com.alrerix.core.activation;

import android.content.Context;
import android.text.TextUtils;

import com.alrerix.xiaomi.activation.AppFileStorage;
import com.alrerix.xiaomi.activation.DeviceInfo;
import com.alrerix.xiaomi.activation.FlagCipher;
import com.alrerix.xiaomi.activation.FlagFileNames;
import com.alrerix.xiaomi.activation.Logger;
import com.alrerix.xiaomi.activation.SwAdIdUtil;

public class ActivateLoginFlagHelper {

    public static String getLoginFlag(Context c) {
        Logger.debug("OkActivateLoginFlagUtil getFlag() is called");
        // If the value is found in the app file, it is mirrored to external storage; if it is
        // found only on external storage, the app file is restored from it. A plain read therefore
        // keeps both copies in step.
        String flag = AppFileStorage.readFile(c, FlagFileNames.getLoginFileName(c));
        if (TextUtils.isEmpty(flag)) {
            Logger.error("not get the activate login flag form the app file");
            flag = SdCardFileUtil.readFile(c, FlagFileNames.getLoginSdFileName(c));
            if (TextUtils.isEmpty(flag)) {
                Logger.error("not get the activate login flag from the sd card file");
            } else {
                Logger.debug("get the activate login flag from the sd card file");
                AppFileStorage.writeFile(c, FlagFileNames.getLoginFileName(c), flag);
            }
        } else {
            Logger.debug("get the activate login flag from the app file");
            SdCardFileUtil.writeFile(c, FlagFileNames.getLoginSdFileName(c), flag);
        }

        // An empty or null value is returned as it is, without decrypting. The external-storage
        // reader returns "" rather than null when nothing is found.
        return !TextUtils.isEmpty(flag) ? new FlagCipher().decrypt(flag) : flag;
    }

    public static void saveLoginFlag(Context c) {
        Logger.debug("OkActivateLoginFlagUtil saveFlag() is called");
        // The plain text is the game id followed directly by the device id, with no separator:
        // "g1" and "d9" give "g1d9", the same text as "g" and "1d9".
        String encryptedFlag = new FlagCipher().encrypt(SwAdIdUtil.getGameId(c) + DeviceInfo.getDeviceId(c));

        boolean saveToAppFile = AppFileStorage.writeFile(c, FlagFileNames.getLoginFileName(c), encryptedFlag);
        if (saveToAppFile) {
            Logger.debug("save activate login flag to app file successfully");
        } else {
            Logger.debug("save activate login flag to app file failed");
        }
        // Either write can fail on its own, and the outcome is only logged, so callers cannot tell
        // whether the flag was stored.
        boolean saveToSdCard = SdCardFileUtil.writeFile(c, FlagFileNames.getLoginSdFileName(c), encryptedFlag);
        if (saveToSdCard) {
            Logger.debug("save activate login flag to sd card file successfully");
        } else {
            Logger.debug("save activate login flag to sd card file failed");
        }

    }

    public static String getRegisterReportFlag(Context c) {
        Logger.debug("OkActivateLoginFlagUtil getRegisterReportFlag() is called");
        // Same lookup order and mirroring between the two files as getLoginFlag, applied to the
        // register-report file names.
        String flag = AppFileStorage.readFile(c, FlagFileNames.getRegisterFileName(c));
        if (TextUtils.isEmpty(flag)) {
            Logger.error("not get the register report flag form the app file");
            flag = SdCardFileUtil.readFile(c, FlagFileNames.getRegisterSdFileName(c));
            if (TextUtils.isEmpty(flag)) {
                Logger.error("not get the register report flag from the sd card file");
            } else {
                Logger.debug("get the register report flag from the sd card file");
                AppFileStorage.writeFile(c, FlagFileNames.getRegisterFileName(c), flag);
            }
        } else {
            Logger.debug("get the register report flag from the app file");
            SdCardFileUtil.writeFile(c, FlagFileNames.getRegisterSdFileName(c), flag);
        }

        return !TextUtils.isEmpty(flag) ? new FlagCipher().decrypt(flag) : flag;
    }

    public static void saveRegisterReportFlag(Context c) {
        Logger.debug("OkActivateLoginFlagUtil saveRegisterReportFlag() is called");
        // getUserid returns "" when no user id is stored, and the flag text then matches the login
        // flag's text.
        String userId = SharedPrefsUtil.getUserid(c);
        String flagText = String.format("%s%s%s", SwAdIdUtil.getGameId(c), DeviceInfo.getDeviceId(c), userId);
        String encryptedFlag = new FlagCipher().encrypt(flagText);
        boolean saveToAppFile = AppFileStorage.writeFile(c, FlagFileNames.getRegisterFileName(c), encryptedFlag);
        if (saveToAppFile) {
            Logger.debug("save register report flag to app file successfully");
        } else {
            Logger.debug("save register report flag to app file failed");
        }
        boolean saveToSdCard = SdCardFileUtil.writeFile(c, FlagFileNames.getRegisterSdFileName(c), encryptedFlag);
        if (saveToSdCard) {
            Logger.debug("save register report flag to sd card file successfully");
        } else {
            Logger.debug("save register report flag to sd card file failed");
        }
    }

}
