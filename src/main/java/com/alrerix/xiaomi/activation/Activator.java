package com.alrerix.xiaomi.activation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alrerix.clogic.out.ICallback;
import com.alrerix.xiaomi.request.RequestRunner;
import com.alrerix.xiaomi.params.ActivateParams;
import com.alrerix.xiaomi.init.InitConfig;

public class Activator {

    /**
     * Counts as activated only when the decrypted stored flag equals the current id from
     * SwAdIdUtil.getAdId. A null or blank id is never activated. The flag is stored under that id
     * as its key, so a changed id finds no matching flag.
     */
    private static boolean isActivated(Context context){
        String flag = getFlag(context);
        String adId = SwAdIdUtil.getAdId(context);
        if (adId == null || "".equals(adId.trim())) return false;
        return adId.equals(flag);
    }

    /**
     * If init data is not ready, the activation is handed to SessionManager.setInitListener as a listener
     * instead of running now. Otherwise it runs at once on the caller's thread.
     */
    public static void activate(final Context context){
        InitConfig config = SessionManager.getInstance().getInitData();
        if (config == null) {
            // Defer activation until the init data is available
            SessionManager.getInstance().setInitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivation(context);
                }
            });
        } else {
            startActivation(context);
        }
    }

    private static void startActivation(Context context) {
        // Passes null to the same setInitListener hook that activate uses for deferral, before the
        // activation check runs.
        SessionManager.getInstance().setInitListener(null);
        Logger.debug("ActivateFlagHelper activate() is called");
        if (isActivated(context)) {
            Logger.debug("The device was already activated");
        } else {
            Logger.debug("The device is not activated");
            // On failure nothing is persisted, so the next activate call checks again and sends a
            // new request.
            RequestRunner.request(new ActivateParams(context), new ICallback<String>() {
                @Override
                public void onPositive(String s) {
                    Logger.debug("Activate successfully");
                    // The flag is written before the time, so a crash between the two leaves the
                    // device activated with no stored time.
                    saveFlag(context);
                    saveActivateTime(context);
                }

                @Override
                public void onNegative(Bundle bundle) {
                    Logger.debug("Activate failed:" + bundle.toString());
                }
            }, false);
        }
    }

    /**
     * Stores the encrypted current id in three places: the app file, the SD card file and
     * SharedPreferences. A failed file write does not stop the later writes. The preference key is
     * the plain id and the value is the encrypted id.
     */
    public static void saveFlag(Context context) {
        Logger.debug("SwActivateFlagUtil saveFlag() is called");
        String encryptedFlag = new FlagCipher().encrypt(SwAdIdUtil.getAdId(context));
        boolean saveToAppFile = AppFileStorage.writeFile(context, FlagFileNames.getActivateFileName(context), encryptedFlag);
        if (saveToAppFile) {
            Logger.debug("save activate flag to app file successfully");
        } else {
            Logger.debug("save activate flag to app file failed");
        }
        boolean saveToSdCard = SdCardStorage.writeFile(context, FlagFileNames.getActivateSdFileName(context), encryptedFlag);
        if (saveToSdCard) {
            Logger.debug("save activate flag to sd card file successfully");
        } else {
            Logger.debug("save activate flag to sd card file failed");
        }
        PrefsStore.putString(context, SwAdIdUtil.getAdId(context), encryptedFlag);
        Logger.debug("save activate flag to SharedPreference successfully");
    }

    /**
     * Returns the decrypted flag, or an empty value when none is stored. The app file is read
     * first and the SD card file is the fallback. Whichever copy is found is copied to the other
     * location.
     */
    public static String getFlag(Context context) {
        Logger.debug("SwActivateFlagUtil getFlag() is called");
        String flag = AppFileStorage.readFile(context, FlagFileNames.getActivateFileName(context));
        if (TextUtils.isEmpty(flag)) {
            Logger.error("not get the activate flag form the app file");
            flag = SdCardStorage.readFile(context, FlagFileNames.getActivateSdFileName(context));
            if (TextUtils.isEmpty(flag)) {
                Logger.error("not get the activate flag from the sd card file");
            } else {
                Logger.debug("get the activate flag from the sd card file");
                AppFileStorage.writeFile(context, FlagFileNames.getActivateFileName(context), flag);
            }
        } else {
            Logger.debug("get the activate flag from the app file");
            SdCardStorage.writeFile(context, FlagFileNames.getActivateSdFileName(context), flag);
        }
        // The flag stored in SharedPreferences is the one that counts; without one, the files' copy
        // stands
        String fileFlag = flag;
        flag = PrefsStore.getString(context, SwAdIdUtil.getAdId(context));
        if (!TextUtils.isEmpty(flag)) {
            Logger.debug("get the activate flag from the SharedPreference ");
        } else {
            Logger.debug("get the activate flag from the SharedPreference file");
            flag = fileFlag;
        }
        if (!TextUtils.isEmpty(flag)) {
            // Writes the flag back under the current id, which restores a cleared preference from
            // the files. The returned string is then decrypted, not the stored one.
            PrefsStore.putString(context, SwAdIdUtil.getAdId(context), flag);
            flag = new FlagCipher().decrypt(flag);
        }
        return flag;
    }

    /**
     * Stores the current epoch milliseconds as a decimal string, encrypted, in the app file and
     * the SD card file only. Unlike the flag, it is not written to SharedPreferences.
     */
    public static void saveActivateTime(Context context) {
        Logger.debug("SwActivateFlagUtil saveActivateTime is called");
        String curTime = String.valueOf(System.currentTimeMillis());
        String encryptedTime = new FlagCipher().encrypt(curTime);
        boolean saveToAppFile = AppFileStorage.writeFile(context, FlagFileNames.getActivateTimeFileName(context), encryptedTime);
        if (saveToAppFile) {
            Logger.debug("save activate time to app file successfully");
        } else {
            Logger.debug("save activate time to app file failed");
        }
        boolean saveToSdCard = SdCardStorage.writeFile(context, FlagFileNames.getActivateTimeSdFileName(context), encryptedTime);
        if (saveToSdCard) {
            Logger.debug("save activate time to sd card file successfully");
        } else {
            Logger.debug("save activate time to sd card file failed");
        }
    }
}
