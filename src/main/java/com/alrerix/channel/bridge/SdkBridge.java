/*
 * Declares the contract a channel SDK adapter fulfils, so callers can drive any channel the same
 * way. Activity lifecycle events are forwarded one-to-one. Account, payment, role-reporting and
 * initialization calls take an Activity or Context and, where a result is produced, an ICallback
 * that receives it. Void callbacks signal completion only. Login yields an SWUser, and the extras
 * and bundle requests yield a Bundle. The two boolean queries let callers ask about user-center
 * and exit support before acting.
 */
package com.alrerix.channel.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alrerix.clogic.out.ICallback;
import com.alrerix.clogic.out.SWPay;
import com.alrerix.clogic.out.SWRole;
import com.alrerix.clogic.out.SWUser;

public interface SdkBridge {
    void setDebugMode(boolean debug);

    void onAttach(Activity activity);

    void onStart(Activity activity);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void getExtras(Activity activity, ICallback<Bundle> iCallback);

    void initSdk(Context context, ICallback<Void> iCallback);

    void onResume(Activity activity);

    void onPostCreate(Activity activity);

    void onPostResume(Activity activity);

    void login(Activity activity, ICallback<SWUser> iCallback);

    void pay(Activity activity, SWPay payInfo);

    void submitRoleData(Activity activity, SWRole roleInfo);

    void init(Activity activity, ICallback<Void> iCallback);

    void initPlatform(Context context, ICallback<Void> iCallback);

    void onNewIntent(Intent intent);

    boolean hasUserCenter(Activity activity);

    void requestBundle(Activity activity, ICallback<Bundle> iCallback);

    boolean isExitSupported();

    void onBackPressed(Activity activity);

    void onExit(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
