package com.alrerix.clogic.in.helper.marketad;

import android.content.Context;

/**
 * An attribution (ad-tracking) SDK as SWApplication and the order callback use it.
 */
public interface CommonAdApi {

    void init(Context context);

    /**
     * money is the paid amount as reported by the order status.
     */
    void reportPurchase(String money);
}
