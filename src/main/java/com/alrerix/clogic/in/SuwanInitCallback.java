/*
 * Final stage of channel init: when the built-in SDK's init succeeds, this hands off to
 * showVideoThenInit, which may play the intro video first. A failure goes to the caller's callback
 * unchanged.
 */
package com.alrerix.clogic.in;

import android.os.Bundle;
import android.util.Log;

import com.alrerix.clogic.out.ICallback;

class SuwanInitCallback implements ICallback<Void> {

    final InitCallback outer;

    SuwanInitCallback(InitCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onPositive(Void aVoid) {
        Log.i("xqx-test", "SdkDispatcher: init  onPositive");
        outer.dispatcher.showVideoThenInit(aVoid, outer.callback);
    }

    @Override
    public void onNegative(Bundle bundle) {
        Log.i("xqx-test", "SdkDispatcher: init  onNegative");
        outer.callback.onNegative(bundle);
    }
}
