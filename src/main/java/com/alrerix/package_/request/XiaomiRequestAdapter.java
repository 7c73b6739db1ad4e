package com.alrerix.package_.request;

import android.content.Context;
import android.os.Bundle;

/**
 * Lets HttpRequests run a xiaomi request: URL, body and method are the xiaomi request's own.
 */
public class XiaomiRequestAdapter extends BaseRequest {

    private final com.alrerix.xiaomi.request.BaseRequest request;

    public XiaomiRequestAdapter(Context context, com.alrerix.xiaomi.request.BaseRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    public String getRequestUrl() {
        return request.getRequestPath();
    }

    @Override
    public Bundle buildBundle() {
        return request.buildRequestBundle();
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }
}
