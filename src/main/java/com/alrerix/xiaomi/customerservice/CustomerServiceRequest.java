package com.alrerix.xiaomi.customerservice;

import android.app.Activity;

import com.alrerix.xiaomi.request.UserRequest;

/**
 * Customer-service info; its "info" holds JSON text with the QQ group key.
 */
public class CustomerServiceRequest extends UserRequest {

    public CustomerServiceRequest(Activity activity) {
        super(activity);
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=service&ac=info");
    }
}
