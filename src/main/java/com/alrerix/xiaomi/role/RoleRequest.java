/*
 * Reports a role event: the base params plus each field of the given role, sent to the role report
 * path; the int report type is turned into text, so 1 becomes "1".
 */
package com.alrerix.xiaomi.role;

import android.app.Activity;

import com.alrerix.clogic.out.SWRole;
import com.alrerix.xiaomi.request.BaseRequest;
import com.alrerix.xiaomi.request.RequestParams;

/**
 * Role report (create, login, level up, scenario) with the role's fields.
 */
public class RoleRequest extends BaseRequest {

    private final SWRole role;

    public RoleRequest(Activity activity, SWRole role) {
        super(activity);
        this.role = role;
    }

    @Override
    protected RequestParams buildBaseParams() {
        RequestParams requestMap = super.buildBaseParams();
        // The channel test checks that a type-1 report arrives at the service with reporttype "1".
        requestMap.putParam("reporttype", String.valueOf(role.getReportType()));
        // The user id comes from the role object, not from the stored login as in UserRequest.
        requestMap.putParam("userid", role.getUserId());
        requestMap.putParam("roleid", role.getRoleId());
        requestMap.putParam("rolename", role.getRoleName());
        requestMap.putParam("serverid", role.getServerId());
        requestMap.putParam("servername", role.getServerName());
        requestMap.putParam("rolelevel", role.getRoleLevel());
        requestMap.putParam("viplevel", role.getVipLevel());
        requestMap.putParam("power", role.getPower());
        requestMap.putParam("currency", role.getCurrency());
        return requestMap;
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=role&ac=report");
    }
}
