/*
 * Fetches the logged-in user's gift bag list; UserRequest supplies the user id and cached role,
 * and this class adds only the gift list path.
 */
package com.alrerix.xiaomi.giftbag;

import android.app.Activity;

import com.alrerix.xiaomi.request.UserRequest;

/**
 * The user's unclaimed gift bags ("giftlist").
 */
public class GiftBagRequest extends UserRequest {

    public GiftBagRequest(Activity activity) {
        super(activity);
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=gift&ac=list");
    }
}
