/*
 * Builds the order-creation request from a game pay: the base params plus the pay's user, product,
 * amount, order id and role fields, sent to the order create path.
 */
package com.alrerix.xiaomi.order;

import android.app.Activity;

import com.alrerix.clogic.out.SWPay;
import com.alrerix.xiaomi.request.BaseRequest;
import com.alrerix.xiaomi.request.RequestParams;

/**
 * Creates an order for a pay; the money is the pay's currency amount, gamecno the game's own order id.
 */
public class OrderRequest extends BaseRequest {

    private final SWPay pay;

    public OrderRequest(Activity activity, SWPay pay) {
        super(activity);
        this.pay = pay;
    }

    @Override
    protected RequestParams buildBaseParams() {
        // Starts from the base params; since RequestParams is a HashMap, any key below that the
        // base also set is replaced by the pay's value.
        RequestParams requestMap = super.buildBaseParams();
        // The user id comes from the pay itself, not from the stored login as in UserRequest.
        requestMap.putParam("userid", pay.getUid());
        requestMap.putParam("productid", pay.getProductId());
        requestMap.putParam("productname", pay.getProductName());
        requestMap.putParam("productdesc", pay.getProductDesc());
        requestMap.putParam("money", pay.getCurrency());
        requestMap.putParam("gamecno", pay.getOrderId());
        requestMap.putParam("extradata", pay.getExtraData());
        requestMap.putParam("roleid", pay.getRoleId());
        requestMap.putParam("rolename", pay.getRoleName());
        requestMap.putParam("serverid", pay.getServerId());
        requestMap.putParam("servername", pay.getServerName());
        requestMap.putParam("rolelevel", pay.getLevel());
        requestMap.putParam("viplevel", pay.getVipLevel());
        return requestMap;
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=order&ac=create");
    }
}
