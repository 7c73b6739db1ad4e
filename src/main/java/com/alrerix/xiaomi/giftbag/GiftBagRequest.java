package com.alrerix.xiaomi.giftbag;

import android.app.Activity;

import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.request.BaseRequest;
import com.alrerix.xiaomi.request.RequestParams;

/**
 * The user's unclaimed gift bags ("giftlist").
 */
public class GiftBagRequest extends BaseRequest {

    public GiftBagRequest(Activity activity) {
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
        return getUrl().concat("ct=gift&ac=list");
    }
}
