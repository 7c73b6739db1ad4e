package com.alrerix.xiaomi.init;

import android.app.Activity;

import com.alrerix.xiaomi.request.BaseRequest;

/**
 * SDK init: the base params only; the answer is an {@link InitConfig}.
 */
public class InitRequest extends BaseRequest {

    public InitRequest(Activity activity) {
        super(activity);
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=sdk&ac=init");
    }
}
