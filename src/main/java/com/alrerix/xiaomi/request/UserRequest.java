package com.alrerix.xiaomi.request;

import android.app.Activity;

import com.alrerix.xiaomi.activation.PrefsStore;

/**
 * A request for the logged-in user: adds the user id and the role cached under it.
 */
public abstract class UserRequest extends BaseRequest {

    public UserRequest(Activity activity) {
        super(activity);
    }

    @Override
    protected RequestParams buildBaseParams() {
        RequestParams requestMap = super.buildBaseParams();
        String userId = PrefsStore.getUserId(context);
        requestMap.putParam("userid", userId);
        return appendRoleInfo(requestMap, userId);
    }
}
