package com.alrerix.clogic.out;

import android.os.Bundle;

/**
 * Result of an SDK call inside the SDK. A failure carries its text under "errorMessage".
 */
public interface ICallback<T> {
    void onPositive(T response);

    void onNegative(Bundle bundle);
}
