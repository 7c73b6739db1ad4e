/*
 * First stage of h5 initialization, run after the built-in SDK's h5Init succeeds. A channel build
 * then initializes the channel SDK and finishes through H5PostInitCallback, which carries this
 * bundle; other builds finish at once. Failures go straight to the caller.
 */
package com.alrerix.clogic.in;

import android.app.Activity;
import android.os.Bundle;

import com.alrerix.clogic.out.ICallback;

class H5InitCallback implements ICallback<Bundle> {
    final SdkDispatcher dispatcher;
    final Activity activity;
    final ICallback callback;

    H5InitCallback(SdkDispatcher dispatcher, Activity activity, ICallback callback) {
        this.dispatcher = dispatcher;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onPositive(Bundle bundle) {
        if (dispatcher.isChannelSdk) {
            dispatcher.channelSdk.init(this.activity, new H5PostInitCallback(this, bundle));
            return;
        }
        dispatcher.finishH5Init(bundle, this.callback);
    }

    @Override
    public void onNegative(Bundle bundle) {
        this.callback.onNegative(bundle);
    }
}
