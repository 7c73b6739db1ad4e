/*
 * Base for the server calls. Subclasses name an endpoint and may add parameters to a shared set of
 * device and app fields. buildRequestBundle then signs the parameters, serialises them to JSON,
 * and Base64- and URL-encodes the result into a "data=" form body. The signature covers the values
 * in key order, so every parameter a subclass adds changes it.
 */
package com.alrerix.xiaomi.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.alrerix.xiaomi.activation.DeviceInfo;
import com.alrerix.xiaomi.activation.PasswordUtil;
import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.activation.SignUtil;
import com.alrerix.xiaomi.activation.SwAdIdUtil;
import com.alrerix.xiaomi.emulator.EmulatorChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要加这个首参数的请求
 */

public abstract class BaseRequest {

    /**
     * Set by both constructors; activity is set only by the Activity constructor.
     */
    protected Context context;
    protected Activity activity;

    /**
     * Given null, both fields stay null, and later lookups that need a context receive null.
     */
    public BaseRequest(Activity activity) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        this.context = activity;
    }

    public BaseRequest(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
    }

    protected String getDeviceId() {
        return DeviceInfo.getDeviceId(context);
    }

    protected String getGameId() {
        return SwAdIdUtil.getGameId(context);
    }


    protected String getPlatform() {
        return SwAdIdUtil.getPlatform(context);
    }

    protected String getAdId() {
        return SwAdIdUtil.getAdId(context);
    }

    protected String getOs() {
        return "android";
    }

    protected String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    protected String getAppVersion() {
        return DeviceInfo.getAppVersion(context);
    }

    protected String getSdkVersion() {
        return "v9.0";
    }

    protected String getBrand() {
        return DeviceInfo.getBrand();
    }

    protected String getLang() {
        return DeviceInfo.getLang();
    }

    protected String getTime() {
        // Unix time in whole seconds; for example 12345678 ms becomes "12345".
        return System.currentTimeMillis() / 1000L + "";
    }

    /**
     * Joins the parameter values in ascending key order and signs that string with a fixed suffix
     * appended. The "sign" key is added afterwards, so the signature does not cover itself.
     */
    private RequestParams buildSignedParams() {
        String rawRequestValues = "";
        RequestParams rawRequestParamMap = buildBaseParams();
        //字典升序
        ArrayList<String> paramKeys = new ArrayList<>(rawRequestParamMap.keySet());
        // Keys sort in String order, with uppercase before lowercase. With keys "adid",
        // "appversion" and "body", the joined string is their three values in that order with no
        // separators.
        Collections.sort(paramKeys);
        for (String key : paramKeys) {
            String value = rawRequestParamMap.get(key);
            //密码是特例..
            if ("password".equals(key) || "repassword".equals(key)) {
                value = PasswordUtil.encrypt(value + PasswordUtil.salt + value);
                rawRequestParamMap.putParam(key, value);
            }
            // If a value is null, string concatenation appends the text "null".
            rawRequestValues += value;
        }
        String sign = SignUtil.sign(rawRequestValues + "YOUR_SIGN_SALT");
        rawRequestParamMap.putParam("sign", sign);
        return rawRequestParamMap;
    }

    /**
     * 必传参数
     */
    protected RequestParams buildBaseParams() {

        // Subclasses call this through super and add their own keys to the returned map before it
        // is signed.
        RequestParams requestMap = new RequestParams();
        requestMap.putParam("gameid", getGameId());
        requestMap.putParam("adid", getAdId());
        requestMap.putParam("platform", getPlatform());
        requestMap.putParam("body", "examplecorp");
        requestMap.putParam("appversion", getAppVersion());
        requestMap.putParam("packagename", DeviceInfo.getPackageName(context));
        // "packagesize" and "applist" are sent as empty strings, but they still take part in
        // signing.
        requestMap.putParam("packagesize", "");
        requestMap.putParam("deviceid", getDeviceId());
        requestMap.putParam("imei", DeviceInfo.getImei(context));
        requestMap.putParam("oaid", PrefsStore.getOaid(context));
        requestMap.putParam("mac", DeviceInfo.getMac(context));
        requestMap.putParam("androidid", DeviceInfo.getAndroidId(context));
        requestMap.putParam("os", getOs());
        requestMap.putParam("osversion", getOsVersion());
        requestMap.putParam("sdkversion", getSdkVersion());
        requestMap.putParam("lang", getLang());
        requestMap.putParam("brand", getBrand());
        requestMap.putParam("firstinstalltime", DeviceInfo.getFirstInstallTime(context));
        // The time is read on each build, so every build produces a different signature.
        requestMap.putParam("time", getTime());
        requestMap.putParam("operators", DeviceInfo.getOperators(context));

        requestMap.putParam("isemulator", isEmulator());
        requestMap.putParam("applist", "");

        return requestMap;

    }

    // 初始化数据未返回且平台为 vivo 时传空
    private String isEmulator() {
        // When init data has not arrived and the platform is "vivo", the emulator check is skipped
        // and an empty string is sent. Otherwise the check result is sent as text.
        if (SessionManager.getInstance().getInitData() == null &&
                "vivo".equals(SwAdIdUtil.getPlatform(context))) {
            return "";
        } else {
            return EmulatorChecker.getInstance().check(context) + "";
        }
    }

    public String getMethod() {
        return "POST";
    }

    public abstract String getRequestPath();

    /**
     * Subclasses append their query string to the URL returned here.
     */
    public String getUrl() {
        // The manifest meta-data SW_SERVER_URL, taken raw, points the requests at another service.
        String serverUrl = SwAdIdUtil.getMetaData(context, "SW_SERVER_URL");
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        return "https://sdk.examplecorp.example/common/?";
    }

    public Bundle buildRequestBundle() {
        // The signed map is passed to JSONObject's Map constructor, so each entry becomes a JSON
        // member.
        JSONObject requestJSON = new JSONObject(buildSignedParams());
        String rawRequest = requestJSON.toString();
        String encodeRequest = "";
        try {
            // NO_WRAP keeps the Base64 on one line. URL-encoding then escapes '+', '/' and '=', so
            // "a+b=" becomes "a%2Bb%3D".
            String base64Request = new String(Base64.encode(rawRequest.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
            encodeRequest = URLEncoder.encode(base64Request, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", "data=" + encodeRequest);
        // The JSON before encoding is kept alongside the body under "rawRequest".
        bundle.putString("rawRequest", rawRequest);
        return bundle;
    }

    /**
     * Reads the role JSON stored for rid. If there is none or it doesn't parse, the map comes back
     * unchanged. optString returns "" for a missing key, so absent fields are sent empty, and the
     * stored "level" is sent as "rolelevel".
     */
    protected RequestParams appendRoleInfo(RequestParams requestMap, String rid) {
        String roleInfo = PrefsStore.getRoleInfo(context, rid);
        if (!TextUtils.isEmpty(roleInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(roleInfo);
                requestMap.putParam("serverid", jsonObject.optString("serverId"));
                requestMap.putParam("servername", jsonObject.optString("serverName"));
                requestMap.putParam("roleid", jsonObject.optString("roleId"));
                requestMap.putParam("rolename", jsonObject.optString("roleName"));
                requestMap.putParam("rolelevel", jsonObject.optString("level"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return requestMap;
    }
}
