/*
 * Runs after the channel SDK's init succeeds. It sets channelInitialized and then starts the
 * built-in SDK's init, so a channel build initializes both SDKs in that order. A channel failure
 * goes to the caller unchanged.
 */
package com.alrerix.clogic.in;

import android.app.Activity;
import android.os.Bundle;

import com.alrerix.clogic.out.ICallback;

class InitCallback implements ICallback<Void> {
    final SdkDispatcher dispatcher;
    final Activity activity;
    final ICallback callback;

    InitCallback(SdkDispatcher dispatcher, Activity activity, ICallback callback) {
        this.dispatcher = dispatcher;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onPositive(Void aVoid) {
        dispatcher.channelInitialized = true;
        dispatcher.getSuwanSdk().init(activity, new SuwanInitCallback(this));
    }

    @Override
    public void onNegative(Bundle bundle) {
        this.callback.onNegative(bundle);
    }
}
