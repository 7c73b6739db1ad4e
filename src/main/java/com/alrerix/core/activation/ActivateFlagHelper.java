package com.alrerix.core.activation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alrerix.clogic.out.ICallback;
import com.alrerix.package_.request.ActivateClient;
import com.alrerix.core.request.ActivateRequest;

/**
 * Tracks whether this device is activated. The flag is the encrypted device id, kept in an app
 * file, an SD card file and SharedPreferences under the device id as key.
 */
public class ActivateFlagHelper {

    public static void activateDevice(final Context context) {

        activate(context);
    }

    public static void saveFlag(Context c) {
        LogUtil.d("OkActivateFlagUtil saveFlag() is called");
        // The flag is the device id itself, so isActivated compares its decrypted value with the
        // current id. If the device id changes, the device reads as not activated.
        String s = new FlagCipher().encrypt(DeviceInfo.getDeviceId(c));

        boolean b0 = AppFileUtil.writeFile(c, FlagFilePaths.getActivateFlagAppFile(c), s);
        if (b0) {
            LogUtil.d("save activate flag to app file successfully");
        } else {
            LogUtil.d("save activate flag to app file failed");
        }
        // Each store is written on its own, so a failed app file write does not stop the SD card
        // or SharedPreferences write.
        boolean b = SdCardFileUtil.writeFile(c, FlagFilePaths.getActivateFlagSdFile(c), s);
        if (b) {
            LogUtil.d("save activate flag to sd card file successfully");
        } else {
            LogUtil.d("save activate flag to sd card file failed");
        }

        SharedPrefsUtil.putString(c,DeviceInfo.getDeviceId(c),s);
        LogUtil.d("save activate flag to SharedPreference successfully");

    }

    public static void saveActivateTime(Context context) {
        LogUtil.d("OkActivateFlagUtil saveActivateTime is called");

        // Stored as decimal milliseconds since the epoch, then encrypted. Nothing in this class
        // reads it back.
        String s = String.valueOf(System.currentTimeMillis());
        s = new FlagCipher().encrypt(s);
        boolean b = AppFileUtil.writeFile(context, FlagFilePaths.getActivateTimeAppFile(context), s);
        if (b) {
            LogUtil.d("save activate time to app file successfully");
        } else {
            LogUtil.d("save activate time to app file failed");
        }
        b = SdCardFileUtil.writeFile(context, FlagFilePaths.getActivateTimeSdFile(context), s);
        if (b) {
            LogUtil.d("save activate time to sd card file successfully");
        } else {
            LogUtil.d("save activate time to sd card file failed");
        }
    }

    public static String getFlag(Context c) {

        LogUtil.d("OkActivateFlagUtil getFlag() is called");
        // The two files mirror each other: the first non-empty copy found is written to the other,
        // so one surviving copy restores both.
        String m = AppFileUtil.readFile(c, FlagFilePaths.getActivateFlagAppFile(c));
        if (TextUtils.isEmpty(m)) {
            LogUtil.w("not get the activate flag form the app file");
            m = SdCardFileUtil.readFile(c, FlagFilePaths.getActivateFlagSdFile(c));
            if (TextUtils.isEmpty(m)) {
                LogUtil.w("not get the activate flag from the sd card file");
            } else {
                LogUtil.d("get the activate flag from the sd card file");
                AppFileUtil.writeFile(c, FlagFilePaths.getActivateFlagAppFile(c), m);
            }
        } else {
            LogUtil.d("get the activate flag from the app file");
            SdCardFileUtil.writeFile(c, FlagFilePaths.getActivateFlagSdFile(c), m);
        }
        // The returned flag always comes from the SharedPreferences copy
        String avk  = SharedPrefsUtil.getString(c,DeviceInfo.getDeviceId(c));

        if (!TextUtils.isEmpty(avk)) {
            LogUtil.d("get the activate flag from the SharedPreference ");
        } else {
            LogUtil.d("get the activate flag from the SharedPreference file");
        }

        // An empty value is returned as "" without decrypting. A non-empty one is written back
        // unchanged before decrypting.
        if (!TextUtils.isEmpty(avk)){
            SharedPrefsUtil.putString(c,DeviceInfo.getDeviceId(c),avk);
            avk  = new FlagCipher().decrypt(avk);
        }

        return avk;
    }

    public static void activate(final Context context) {

        // Clears any listener queued by activateWhenReady, so a later click cannot start a second
        // activation after this one.
        SdkSession.getInstance().setPendingListener(null);

        LogUtil.d("ActivateFlagHelper activate() is called");
        // Returning here skips the network request entirely.
        if (isActivated(context)) {
            LogUtil.d("The device was already activated");
            return;
        }
        LogUtil.d("The device is not activated");
        final ActivateRequest request = new ActivateRequest(context);
        ActivateClient.activate(request, new ICallback<String>() {
            @Override
            public void onPositive(String data) {
                LogUtil.d("Activate successfully");
                // Flag and time are saved only on success. On failure nothing is stored, so the
                // next call tries again.
                saveFlag(context);
                saveActivateTime(context);

            }

            @Override
            public void onNegative(Bundle extra) {
                LogUtil.d("Activate failed:" + extra.toString());
            }
        }, false);

    }

    /**
     * With no host view yet, activation is parked as the session's pending listener instead of
     * running now.
     */
    public static void activateWhenReady(final Context context){

        if (SdkSession.getInstance().getHostView() == null) {
            SdkSession.getInstance().setPendingListener(new View.OnClickListener() {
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

        // getFlag runs first, so its file mirroring happens even when the device id turns out
        // blank.
        String s = getFlag(c);

        String s0 = DeviceInfo.getDeviceId(c);
        // A blank or whitespace-only device id never counts as activated, even when the stored
        // flag is empty too.
        if (null == s0 || "".equals(s0.trim().toString())) {
            return false;
        }

        return s0.equals(s);
    }

}
