/*
 * Contract that SdkDispatcher routes to the built-in SDK and each channel SDK. It has lifecycle
 * forwarding, init with a permission switch, login and logout, role and pay reports, exit, and a
 * few account extras. Results return through ICallback: onPositive carries the payload, and
 * onNegative carries a Bundle whose "errorMessage" callers read. pay has no callback; in AlreRix
 * its result goes through SessionManager instead.
 */
package com.alrerix.clogic.in;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alrerix.clogic.out.ICallback;
import com.alrerix.clogic.out.SWPay;
import com.alrerix.clogic.out.SWRole;
import com.alrerix.clogic.out.SWUser;

/**
 * What SdkDispatcher routes: the built-in SDK and each channel SDK implement it, each with a
 * public no-argument constructor.
 */
public interface SdkApi {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onNewIntent(Intent intent);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);

    /**
     * Unlike the other lifecycle methods, this one receives no Activity.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void init(Activity activity, ICallback<Void> callback);

    /**
     * Read by AlreRix when init starts, so the setter below must be called before init to change
     * it.
     */
    boolean needRequirePermission();

    void setNeedRequirePermission(boolean needState);

    void h5Init(Activity activity, ICallback<Bundle> callback);

    void login(Activity activity, ICallback<SWUser> callback);

    void sendRole(Activity activity, SWRole swRole);

    void pay(Activity activity, SWPay pay);

    void logout(Context context, ICallback<Void> callback);

    void setLogoutCallback(Context context, ICallback<Void> callback);

    /**
     * When true, the caller is expected to use exit for the SDK's own confirm dialog; AlreRix
     * always answers true.
     */
    boolean hasExitGameDialog(Activity activity);

    void exit(Activity activity);

    void getRealNameInfo(Activity activity, ICallback<Bundle> callback);

    void openUserCenter(Activity activity);

    void openCustomerService(Activity activity);
}
