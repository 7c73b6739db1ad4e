package com.alrerix.xiaomi.login;

import android.app.Activity;
import android.text.TextUtils;

import com.alrerix.xiaomi.request.BaseRequest;
import com.alrerix.xiaomi.request.RequestParams;

/**
 * Login with a password, or a quick login with the token of an earlier login when no password is given.
 */
public class LoginRequest extends BaseRequest {

    private final String username;
    private final String password;
    private final String token;

    public LoginRequest(Activity activity, String username, String password, String token) {
        super(activity);
        this.username = username;
        this.password = password;
        this.token = token;
    }

    /**
     * The password is hashed by BaseRequest before signing.
     */
    @Override
    protected RequestParams buildBaseParams() {
        RequestParams requestMap = super.buildBaseParams();
        requestMap.putParam("username", username);
        if (!TextUtils.isEmpty(password)) {
            requestMap.putParam("password", password);
        } else {
            requestMap.putParam("token", token);
        }
        return requestMap;
    }

    @Override
    public String getRequestPath() {
        return getUrl().concat("ct=user&ac=login");
    }
}
