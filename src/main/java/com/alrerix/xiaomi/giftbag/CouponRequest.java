/*
 * Fetches the logged-in user's coupon list; UserRequest supplies the user id and cached role, and
 * this class adds only the coupon list path.
 */
package com.alrerix.xiaomi.giftbag;

import android.app.Activity;

import com.alrerix.xiaomi.request.UserRequest;

/**
 * The user's unclaimed coupons ("couponlist").
 */
public class CouponRequest extends UserRequest {

    public CouponRequest(Activity activity) {
        super(activity);
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=coupon&ac=list");
    }
}
