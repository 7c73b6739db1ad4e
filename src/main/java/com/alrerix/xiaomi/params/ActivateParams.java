/*
 * Device activation request: only the base params, sent to the activate path; it needs just a
 * Context, no activity.
 */
package com.alrerix.xiaomi.params;

import android.content.Context;

import com.alrerix.xiaomi.request.BaseRequest;

/**
 * Device activation: the base params only.
 */
public class ActivateParams extends BaseRequest {

    public ActivateParams(Context context) {
        super(context);
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=sdk&ac=activate");
    }
}
