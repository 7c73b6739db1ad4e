/*
 * Builds the common, signed parameter set sent with each SDK request and packs it into an encoded
 * form body. Subclasses supply getRequestUrl and may override buildParams to add fields.
 * buildSignedParams calls buildParams, hashes any password fields and adds a sign. buildBundle
 * turns that result into JSON, then Base64, then URL-encoded text. Every builder reads device, ad
 * and stored role details through the context field, which stays null if a constructor received
 * null.
 */
package com.alrerix.package_.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.alrerix.xiaomi.activation.DeviceInfo;
import com.alrerix.xiaomi.activation.PasswordUtil;
import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.activation.SignUtil;
import com.alrerix.xiaomi.activation.SwAdIdUtil;
import com.alrerix.xiaomi.emulator.EmulatorChecker;
import com.alrerix.xiaomi.request.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {

    public Context context;
    /**
     * activity is set only by the Activity constructor; context is set by both constructors.
     */
    public Activity activity;

    public BaseRequest(Context context) {

        // A null argument returns early and leaves both fields null.
        if (context == null) {
            return;
        }
        this.context = context;
    }

    public BaseRequest(Activity activity) {

        if (activity == null) {
            return;
        }
        this.activity = activity;
        // An Activity is also a Context, so the same object serves every helper call that takes a
        // context.
        this.context = activity;
    }

    public String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    public String getDeviceId() {
        return DeviceInfo.getDeviceId(context);
    }

    public String getPlatform(){
        return SwAdIdUtil.getPlatform(context);
    }

    public String getGameId(){
        return SwAdIdUtil.getGameId(context);
    }

    public String getUrl() {
        return "https://sdk.example/common/?";
    }

    public String getMethod() {
        return "POST";
    }

    public String getAppVersion() {
        return DeviceInfo.getAppVersion(context);
    }

    public String getSdkVersion() {
        return "v3.0";
    }

    public String getAdId() {
        return SwAdIdUtil.getAdId(context);
    }

    public String getOs() {
        return "android";
    }

    public String getLang() {
        return DeviceInfo.getLang();
    }

    public String getTime() {
        // Whole seconds since the epoch as a string, e.g. 1700000000123 ms gives "1700000000".
        return System.currentTimeMillis() / 1000 + "";
    }

    public String getBrand() {
        return DeviceInfo.getBrand();
    }

    /**
     * Each concrete request names its endpoint here; postRequest opens its connection on this
     * value.
     */
    public abstract String getRequestUrl();

    public Bundle buildBundle(){

        RequestParams requestParams = buildSignedParams();

        // rawRequest is the unencoded JSON of the signed params; it is kept in the bundle only so
        // it can be logged.
        String rawRequest = new JSONObject(requestParams).toString();
        String encodedData = "";
        try {
            // The UTF-8 bytes are Base64-encoded without line breaks and then URL-encoded, because
            // Base64 output can contain '+', '/' and '=', which would otherwise be read as form
            // syntax; e.g. "ab+/" becomes "ab%2B%2F". If encoding fails, encodedData stays empty
            // and data is just "data=".
            encodedData = URLEncoder.encode(new String(Base64.encode(rawRequest.getBytes
                    ("utf-8"), Base64.NO_WRAP), "utf-8"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String data = "data=" + encodedData;

        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        bundle.putString("rawRequest", rawRequest);

        return bundle;
    }

    /**
     * Copies the stored role record for the given type into the params, renaming its camelCase
     * JSON keys to lowercase names. With nothing stored, the map comes back unchanged. A missing
     * key becomes an empty string through optString, and unparsable JSON is logged and adds
     * nothing. The map passed in is mutated and returned.
     */
    public RequestParams fillServerInfo(RequestParams requestParams, String type) {
        String jsonString = PrefsStore.getRoleInfo(context, type);
        if (TextUtils.isEmpty(jsonString)) {
            return requestParams;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            requestParams.put("serverid", jsonObject.optString("serverId"));
            requestParams.put("servername", jsonObject.optString("serverName"));
            requestParams.put("roleid", jsonObject.optString("roleId"));
            requestParams.put("rolename", jsonObject.optString("roleName"));
            requestParams.put("rolelevel", jsonObject.optString("level"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestParams;
    }

    public RequestParams buildParams() {

        // Subclasses can override this to add their own fields; buildSignedParams signs whatever
        // map it returns.
        RequestParams requestParams = new RequestParams();

        requestParams.put("gameid", getGameId());
        requestParams.put("adid", getAdId());
        requestParams.put("platform", getPlatform());
        requestParams.put("body", "acme");
        requestParams.put("appversion", getAppVersion());
        requestParams.put("packagename", DeviceInfo.getPackageName(context));
        // packagesize and applist are always sent empty from this base set.
        requestParams.put("packagesize", "");
        requestParams.put("deviceid", getDeviceId());
        requestParams.put("imei", DeviceInfo.getImei(context));
        requestParams.put("oaid", PrefsStore.getOaid(context));
        requestParams.put("mac", DeviceInfo.getMac(context));
        requestParams.put("androidid", DeviceInfo.getAndroidId(context));
        requestParams.put("os", getOs());
        requestParams.put("osversion", getOsVersion());
        requestParams.put("sdkversion",getSdkVersion());
        requestParams.put("lang", getLang());
        requestParams.put("brand", getBrand());
        requestParams.put("firstinstalltime", DeviceInfo.getFirstInstallTime(context));
        requestParams.put("time", getTime());
        requestParams.put("operators", DeviceInfo.getOperators(context));
        requestParams.put("isemulator",isEmulator());
        requestParams.put("applist","");

        return requestParams;
    }

    /**
     * 按 key 排序拼接参数值并计算 sign，password 与 repassword 先做散列处理
     */
    public final RequestParams buildSignedParams() {
        RequestParams requestParams = buildParams();

        // Keys are sorted in natural String order, so the sign input does not depend on the map's
        // iteration order.
        List<String> keys = new ArrayList<String>(requestParams.keySet());
        Collections.sort(keys);
        String sign = "";
        for (String key : keys) {
            String value = requestParams.get(key);
            if ("password".equals(key) || "repassword".equals(key)) {
                // Password fields are replaced by the hash of value, salt and value joined
                // together, both in the map that is sent and in the sign input.
                value = PasswordUtil.encrypt(value + PasswordUtil.salt + value);
                requestParams.put(key, value);
            }
            // Values are joined with no separator, e.g. {a:"1", b:"2"} gives "12" before the
            // constant is appended.
            sign += value;
        }
        sign = SignUtil.sign(sign + "YOUR_SIGN_SALT");
        // sign is added after the loop, so it is not part of its own input.
        requestParams.put("sign", sign);
        return requestParams;
    }

    public final String isEmulator(){
        // The check result is sent in its string form.
        return EmulatorChecker.getInstance().check(context)+"";
    }
}
