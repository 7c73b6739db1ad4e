package com.alrerix.xiaomi.channel;

import android.app.Activity;

/**
 * Slot for a channel module's start hook, run by SdkDispatcher.onCreate. A channel module hands
 * its subclass in through setInstance; none is present by default, so getInstance returns null.
 */
public abstract class ChannelSdkHolder {

    private static ChannelSdkHolder instance;

    public static ChannelSdkHolder getInstance() {
        return instance;
    }

    public static void setInstance(ChannelSdkHolder holder) {
        instance = holder;
    }

    public abstract void InitSdk(Activity activity);
}
