package com.alrerix.sdk.callback;

import com.alrerix.sdk.entity.SWError;

/**
 * Result of an SWOutSdk call, as the game receives it.
 */
public interface SWCallback<T> {
    void onSuccess(T data);

    void onFail(SWError error);
}
