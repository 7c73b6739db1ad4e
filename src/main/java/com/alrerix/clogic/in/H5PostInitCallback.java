/*
 * Second stage of channel h5 init. When the channel succeeds it sets channelInitialized, so a
 * later login runs at once, and then completes h5 init with the bundle kept from the first stage.
 */
package com.alrerix.clogic.in;

import android.os.Bundle;

import com.alrerix.clogic.out.ICallback;

class H5PostInitCallback implements ICallback<Void> {
    final H5InitCallback outer;
    final Bundle bundle;

    H5PostInitCallback(H5InitCallback outer, Bundle bundle) {
        this.outer = outer;
        this.bundle = bundle;
    }

    @Override
    public void onPositive(Void aVoid) {
        outer.dispatcher.channelInitialized = true;
        outer.dispatcher.finishH5Init(bundle, outer.callback);
    }

    @Override
    public void onNegative(Bundle bundle) {
        outer.callback.onNegative(bundle);
    }
}
