// Stand-in for the host framework that loads the com.u8.sdk plug-in (nobody serves it).
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.u8.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The host: starts the plug-in with the game's activity, forwards that activity's lifecycle to the
 * callback the plug-in sets, and hands the plug-in's results on to the game (logged and kept in
 * {@link #results}, oldest first).
 */
public class U8SDK {
    private static U8SDK instance;

    /** What the game received, e.g. "onCallback(0, 1, {})" or "onLoginResult(uid, token)". */
    public final List<String> results = new ArrayList<String>();

    private Activity context;
    private ActivityCallbackAdapter activityCallback;
    private boolean serverConfig = false;

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    /**
     * Keeps the activity as the context for pay plug-ins and starts the plug-in.
     */
    public void init(Activity activity, SDKParams params) {
        this.context = activity;
        U8SuWanSDK.getInstance().initSDK(activity, params);
    }

    public void login() {
        U8SuWanSDK.getInstance().login(context);
    }

    public Activity getContext() {
        return context;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void onCallback(int type, int code, String msg) {
        giveToGame("onCallback(" + type + ", " + code + ", " + msg + ")");
    }

    public void onLoginResult(String uid, String token) {
        giveToGame("onLoginResult(" + uid + ", " + token + ")");
    }

    private void giveToGame(String result) {
        LogUtil.i("U8SDK: " + result);
        results.add(result);
    }

    public boolean hasServerConfig() {
        return serverConfig;
    }

    /**
     * The host queries its server config; from then on it has one.
     */
    public void queryServerConfig() {
        LogUtil.i("U8SDK: queryServerConfig");
        serverConfig = true;
    }

    public void onCreate() {
        if (activityCallback != null) {
            activityCallback.onCreate();
        }
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) {
            activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onBackPressed() {
        if (activityCallback != null) {
            activityCallback.onBackPressed();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return activityCallback != null && activityCallback.onKeyDown(keyCode, event);
    }
}
