package com.alrerix.xiaomi.customerservice;

import android.app.Activity;

import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.request.BaseRequest;
import com.alrerix.xiaomi.request.RequestParams;

/**
 * Customer-service info; its "info" holds JSON text with the QQ group key.
 */
public class CustomerServiceRequest extends BaseRequest {

    public CustomerServiceRequest(Activity activity) {
        super(activity);
    }

    /**
     * For the logged-in user and the role cached under the user id.
     */
    @Override
    protected RequestParams buildBaseParams() {
        RequestParams requestMap = super.buildBaseParams();
        String userId = PrefsStore.getUserId(context);
        requestMap.putParam("userid", userId);
        return appendRoleInfo(requestMap, userId);
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=service&ac=info");
    }
}
