/*
 * Builds the "logsTimePoint" report: a point label and three orientation readings, added on top of
 * the base device parameters. It also adds the stored user id and, when a role is logged in, that
 * role's and server's details. The parameters are read when the base class signs and bundles the
 * request, so the role data is whatever the session holds at that moment, not at construction.
 */
package com.alrerix.xiaomi.polling;

import android.content.Context;

import com.alrerix.sdk.entity.SWRoleEntity;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.request.BaseRequest;
import com.alrerix.xiaomi.request.RequestParams;

/**
 * 记录的时间点
 */
public class LogsTimePointRequest extends BaseRequest {

    /**
     * Label of the report; the poller passes "online".
     */
    private final String point;
    /**
     * This and the next two fields hold orientation angles in degrees, already formatted as text.
     */
    private final String sensorHeading;
    private final String sensorTilt;
    private final String sensorRoll;

    public LogsTimePointRequest(Context context, String point, String sensorHeading, String sensorTilt, String sensorRoll) {
        super(context);
        this.point = point;
        this.sensorHeading = sensorHeading;
        this.sensorTilt = sensorTilt;
        this.sensorRoll = sensorRoll;

    }

    @Override
    protected RequestParams buildBaseParams() {
        // The base map already holds the device fields. Keys added here also enter the signed
        // values, because signing happens after this method returns.
        RequestParams requestMap = super.buildBaseParams();
        String rid = PrefsStore.getUserId(context);
        requestMap.putParam("rid", rid);
        requestMap.putParam("point", point);
        requestMap.putParam("sensorheading", sensorHeading);
        requestMap.putParam("sensortilt", sensorTilt);
        requestMap.putParam("sensorroll", sensorRoll);

        SWRoleEntity loginRoleInfo = SessionManager.getInstance().getRole();
        // With no role, the role keys are left out entirely rather than sent empty, which changes
        // the set of values that are signed.
        if (loginRoleInfo != null) {
            requestMap.putParam("roleid", loginRoleInfo.getRoleId());
            requestMap.putParam("rolename", loginRoleInfo.getRoleName());
            requestMap.putParam("rolelevel", loginRoleInfo.getRoleLevel());
            requestMap.putParam("serverid", loginRoleInfo.getServerId());
            requestMap.putParam("servername", loginRoleInfo.getServerName());
            requestMap.putParam("viplevel", loginRoleInfo.getVipLevel());
        }

        return requestMap;
    }

    @Override
    public String getRequestPath() {
        // The default base URL ends with "?", so the query is appended directly. A URL taken from
        // meta-data needs the same ending for the result to be a valid query.
        return getUrl().concat("ct=message&ac=logsTimePoint");
    }

    @Override
    public String toString() {
        // rid is read again from the prefs, so it can differ from the value that was sent if the
        // stored user changed in between.
        String rid = PrefsStore.getUserId(context);
        return "LogsTimePointRequest{" +
                "point='" + point + '\'' +
                ", sensorHeading='" + sensorHeading + '\'' +
                ", sensorTilt='" + sensorTilt + '\'' +
                ", sensorRoll='" + sensorRoll + '\'' +
                ", rid='" + rid + '\'' +
                '}';
    }
}
