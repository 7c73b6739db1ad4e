/*
 * Asks the service for one order's status: the base params plus the order id; it takes a plain
 * Context, so it can be built without an activity.
 */
package com.alrerix.xiaomi.order;

import android.content.Context;

import com.alrerix.xiaomi.request.BaseRequest;
import com.alrerix.xiaomi.request.RequestParams;

/**
 * Asks the status of one order; the answer is an {@link OrderStatusReturnData}.
 */
public class OrderStatusRequest extends BaseRequest {

    private final String orderId;

    public OrderStatusRequest(Context context, String orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    protected RequestParams buildBaseParams() {
        RequestParams requestMap = super.buildBaseParams();
        // A null order id is stored as is, since putParam is a plain map put.
        requestMap.putParam("orderid", orderId);
        return requestMap;
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=order&ac=status");
    }
}
