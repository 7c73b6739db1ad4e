/*
 * Records and checks whether this device has been activated. The activation flag is the device id
 * encrypted with FlagCipher and kept in three places: an app file, a file on external storage, and
 * a SharedPreferences entry keyed by the device id. getFlag reads these back, copying whichever
 * file copy it finds into the other file store, and isActivated compares the decrypted result with
 * the current device id. activate sends an ActivateParams request only when that check fails, and
 * on success stores the flag and an encrypted timestamp. activateWhenReady waits until
 * SessionManager has init data before calling it.
 */
package com.alrerix.core.activation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alrerix.clogic.out.ICallback;
import com.alrerix.xiaomi.activation.AppFileStorage;
import com.alrerix.xiaomi.activation.DeviceInfo;
import com.alrerix.xiaomi.activation.FlagCipher;
import com.alrerix.xiaomi.activation.FlagFileNames;
import com.alrerix.xiaomi.activation.Logger;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.params.ActivateParams;
import com.alrerix.xiaomi.request.RequestRunner;

public class ActivateFlagHelper {

    /**
     * Same effect as activate; this is the entry point that the deferred listener in
     * activateWhenReady calls.
     */
    public static void activateDevice(final Context context) {

        activate(context);
    }

    public static void saveFlag(Context c) {
        Logger.debug("OkActivateFlagUtil saveFlag() is called");
        // The stored value is the encrypted device id, so isActivated can later decrypt it and
        // match it against the id.
        String encryptedFlag = new FlagCipher().encrypt(DeviceInfo.getDeviceId(c));

        boolean saveToAppFile = AppFileStorage.writeFile(c, FlagFileNames.getActivateFileName(c), encryptedFlag);
        if (saveToAppFile) {
            Logger.debug("save activate flag to app file successfully");
        } else {
            Logger.debug("save activate flag to app file failed");
        }
        // Each store is written on its own, so a failed app-file write does not stop the
        // external-storage or preferences writes, and no result reaches the caller.
        boolean saveToSdCard = SdCardFileUtil.writeFile(c, FlagFileNames.getActivateSdFileName(c), encryptedFlag);
        if (saveToSdCard) {
            Logger.debug("save activate flag to sd card file successfully");
        } else {
            Logger.debug("save activate flag to sd card file failed");
        }

        // The preferences key is the device id itself, so if the id changes, the lookup in getFlag
        // reads "" and falls back to the files.
        SharedPrefsUtil.putString(c,DeviceInfo.getDeviceId(c),encryptedFlag);
        Logger.debug("save activate flag to SharedPreference successfully");

    }

    public static void saveActivateTime(Context context) {
        Logger.debug("OkActivateFlagUtil saveActivateTime is called");

        // Milliseconds since the epoch as a decimal string, encrypted the same way as the flag and
        // kept only in the two files, not in the preferences.
        String activateTime = String.valueOf(System.currentTimeMillis());
        activateTime = new FlagCipher().encrypt(activateTime);
        boolean saved = AppFileStorage.writeFile(context, FlagFileNames.getActivateTimeFileName(context), activateTime);
        if (saved) {
            Logger.debug("save activate time to app file successfully");
        } else {
            Logger.debug("save activate time to app file failed");
        }
        saved = SdCardFileUtil.writeFile(context, FlagFileNames.getActivateTimeSdFileName(context), activateTime);
        if (saved) {
            Logger.debug("save activate time to sd card file successfully");
        } else {
            Logger.debug("save activate time to sd card file failed");
        }
    }

    public static String getFlag(Context c) {

        Logger.debug("OkActivateFlagUtil getFlag() is called");
        // The app file is read first and external storage second; whichever copy is found is
        // written into the other file store, so both files agree after a read.
        String fileFlag = AppFileStorage.readFile(c, FlagFileNames.getActivateFileName(c));
        if (TextUtils.isEmpty(fileFlag)) {
            Logger.error("not get the activate flag form the app file");
            fileFlag = SdCardFileUtil.readFile(c, FlagFileNames.getActivateSdFileName(c));
            if (TextUtils.isEmpty(fileFlag)) {
                Logger.error("not get the activate flag from the sd card file");
            } else {
                Logger.debug("get the activate flag from the sd card file");
                AppFileStorage.writeFile(c, FlagFileNames.getActivateFileName(c), fileFlag);
            }
        } else {
            Logger.debug("get the activate flag from the app file");
            SdCardFileUtil.writeFile(c, FlagFileNames.getActivateSdFileName(c), fileFlag);
        }
        // The SharedPreferences copy counts; without one, the files' copy stands
        String flag  = SharedPrefsUtil.getString(c,DeviceInfo.getDeviceId(c));

        if (!TextUtils.isEmpty(flag)) {
            Logger.debug("get the activate flag from the SharedPreference ");
        } else {
            Logger.debug("get the activate flag from the SharedPreference file");
            flag = fileFlag;
        }

        // An empty value is returned as "" without decrypting. A non-empty one is written back
        // to the preferences before decrypting.
        if (!TextUtils.isEmpty(flag)){
            SharedPrefsUtil.putString(c,DeviceInfo.getDeviceId(c),flag);
            // The decrypted text is what isActivated compares with the device id.
            flag  = new FlagCipher().decrypt(flag);
        }

        return flag;
    }

    public static void activate(final Context context) {

        // Drops any listener that activateWhenReady left on SessionManager before this activation
        // runs.
        SessionManager.getInstance().setInitListener(null);

        Logger.debug("ActivateFlagHelper activate() is called");
        // A flag that already decrypts to the current device id skips the network request
        // entirely.
        if (isActivated(context)) {
            Logger.debug("The device was already activated");
            return;
        }
        Logger.debug("The device is not activated");
        final ActivateParams request = new ActivateParams(context);
        // The flag and the time are stored only in onPositive; on failure nothing is stored, so
        // the next call to activate sends the request again.
        RequestRunner.request(request, new ICallback<String>() {
            @Override
            public void onPositive(String data) {
                Logger.debug("Activate successfully");
                saveFlag(context);
                saveActivateTime(context);

            }

            @Override
            public void onNegative(Bundle extra) {
                // extra is dereferenced here, so this branch needs a non-null Bundle.
                Logger.debug("Activate failed:" + extra.toString());
            }
        }, false);

    }

    public static void activateWhenReady(final Context context){

        // With no init data yet, activation is deferred to a listener registered on
        // SessionManager, and activate clears that listener when it finally runs.
        if (SessionManager.getInstance().getInitData() == null) {
            SessionManager.getInstance().setInitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activateDevice(context);
                }
            });
        } else {
            activate(context);
        }

    }

    public static boolean isActivated(Context c) {

        // getFlag runs before the device id check, so its copying between stores happens even when
        // the id is blank.
        String flag = getFlag(c);

        String deviceId = DeviceInfo.getDeviceId(c);
        // A null or blank device id is never treated as activated, whatever the stored flag holds.
        if (null == deviceId || "".equals(deviceId.trim())) {
            return false;
        }

        // getFlag returns "" when nothing is stored, and "" never equals a non-blank id.
        return deviceId.equals(flag);
    }

}
