/*
 * Stores two encrypted markers, a login flag and a register-report flag, each as a copy in an app
 * file and a copy on the SD card. Each getter reads the app file first, falls back to the SD card
 * file, and copies whichever it finds to the other place, so one surviving copy restores both.
 * Getters return the decrypted text, and callers compare it with freshly built values. Neither
 * flag is written to SharedPreferences.
 */
package com.alrerix.xiaomi.activation;

import android.content.Context;
import android.text.TextUtils;

public class LoginFlagStore {

    public static void saveLoginFlag(Context context) {
        Logger.debug("OkActivateLoginFlagUtil saveFlag() is called");
        // The stored text is the game id directly followed by the ad id, with no separator.
        String encryptedFlag = new FlagCipher().encrypt(SwAdIdUtil.getGameId(context) + SwAdIdUtil.getAdId(context));
        boolean saveToAppFile = AppFileStorage.writeFile(context, FlagFileNames.getLoginFileName(context), encryptedFlag);
        if (saveToAppFile) {
            Logger.debug("save activate login flag to app file successfully");
        } else {
            Logger.debug("save activate login flag to app file failed");
        }
        // The SD card write is tried even if the app file write failed; each result is only
        // logged, and nothing is returned.
        boolean saveToSdCard = SdCardStorage.writeFile(context, FlagFileNames.getLoginSdFileName(context), encryptedFlag);
        if (saveToSdCard) {
            Logger.debug("save activate login flag to sd card file successfully");
        } else {
            Logger.debug("save activate login flag to sd card file failed");
        }
    }

    public static String getLoginFlag(Context context) {
        Logger.debug("OkActivateLoginFlagUtil getFlag() is called");
        String flag = AppFileStorage.readFile(context, FlagFileNames.getLoginFileName(context));
        if (TextUtils.isEmpty(flag)) {
            Logger.error("not get the activate login flag form the app file");
            flag = SdCardStorage.readFile(context, FlagFileNames.getLoginSdFileName(context));
            if (TextUtils.isEmpty(flag)) {
                Logger.error("not get the activate login flag from the sd card file");
            } else {
                Logger.debug("get the activate login flag from the sd card file");
                // Copies the SD card value back into the missing app file so the next read finds
                // it there.
                AppFileStorage.writeFile(context, FlagFileNames.getLoginFileName(context), flag);
            }
        } else {
            Logger.debug("get the activate login flag from the app file");
            SdCardStorage.writeFile(context, FlagFileNames.getLoginSdFileName(context), flag);
        }
        // Only non-empty values are decrypted; when neither file has a value, whatever the SD card
        // read returned is passed through unchanged.
        if (!TextUtils.isEmpty(flag)) {
            flag = new FlagCipher().decrypt(flag);
        }
        return flag;
    }

    public static void saveRegisterReportFlag(Context context) {
        Logger.debug("OkActivateLoginFlagUtil saveRegisterReportFlag() is called");
        // PrefsStore returns "" for a missing user id, so the flag then holds only the game id and
        // the ad id.
        String userId = PrefsStore.getUserId(context);
        String gameId = SwAdIdUtil.getGameId(context);
        String adId = SwAdIdUtil.getAdId(context);
        // String.format writes a null argument as "null". Example: game "g1", ad id "a2" and user
        // "u3" give "g1a2u3".
        String flagText = String.format("%s%s%s", gameId, adId, userId);
        String encryptedFlag = new FlagCipher().encrypt(flagText);
        boolean saveToAppFile = AppFileStorage.writeFile(context, FlagFileNames.getRegisterFileName(context), encryptedFlag);
        if (saveToAppFile) {
            Logger.debug("save register report flag to app file successfully");
        } else {
            Logger.debug("save register report flag to app file failed");
        }
        boolean saveToSdCard = SdCardStorage.writeFile(context, FlagFileNames.getRegisterSdFileName(context), encryptedFlag);
        if (saveToSdCard) {
            Logger.debug("save register report flag to sd card file successfully");
        } else {
            Logger.debug("save register report flag to sd card file failed");
        }
    }

    public static String getRegisterReportFlag(Context context) {
        Logger.debug("OkActivateLoginFlagUtil getRegisterReportFlag() is called");
        // Same app-file-first lookup and cross-copy as getLoginFlag, using the register file
        // names.
        String flag = AppFileStorage.readFile(context, FlagFileNames.getRegisterFileName(context));
        if (TextUtils.isEmpty(flag)) {
            Logger.error("not get the register report flag form the app file");
            flag = SdCardStorage.readFile(context, FlagFileNames.getRegisterSdFileName(context));
            if (TextUtils.isEmpty(flag)) {
                Logger.error("not get the register report flag from the sd card file");
            } else {
                Logger.debug("get the register report flag from the sd card file");
                AppFileStorage.writeFile(context, FlagFileNames.getRegisterFileName(context), flag);
            }
        } else {
            Logger.debug("get the register report flag from the app file");
            SdCardStorage.writeFile(context, FlagFileNames.getRegisterSdFileName(context), flag);
        }
        if (!TextUtils.isEmpty(flag)) {
            flag = new FlagCipher().decrypt(flag);
        }
        return flag;
    }
}
