/*
 * Handles the phone-state result: a grant moves on to the storage step with the listener's
 * activity and continuation, and a denial records the IMEI opt-out, then continues.
 */
package com.alrerix.xiaomi.activation;

class PhoneStatePermissionCallback implements PermissionUtil.PermissionCallback {
    final PhoneStatePermissionListener listener;
    
    PhoneStatePermissionCallback(PhoneStatePermissionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onPermissionGranted() {
        PermissionUtil.checkAndRequestStorage(listener.activity, listener.nextGroup);
    }
    
    @Override
    public void onPermissionDenied() {
        PrefsStore.setImeiDisabled(listener.activity, true);
        listener.nextGroup.run();
    }
}
