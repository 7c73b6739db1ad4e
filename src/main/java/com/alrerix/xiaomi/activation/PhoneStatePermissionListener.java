/*
 * Dialog click listener that carries the activity and continuation through the flow; on click it
 * requests READ_PHONE_STATE and hands itself to PhoneStatePermissionCallback, which reads both
 * fields.
 */
package com.alrerix.xiaomi.activation;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.alrerix.xiaomi.dialog.OkCancelDialog;

final class PhoneStatePermissionListener extends OkCancelDialog.ClickListener {
    final Activity activity;
    final Runnable nextGroup;
    
    PhoneStatePermissionListener(Activity activity, Runnable runnable) {
        this.activity = activity;
        this.nextGroup = runnable;
    }
    
    @Override
    public void onClick(View view) {
        PermissionUtil.requestPermission(this.activity, Manifest.permission.READ_PHONE_STATE, new PhoneStatePermissionCallback(this));
    }
}
