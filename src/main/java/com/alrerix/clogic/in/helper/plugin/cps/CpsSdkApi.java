/*
 * Defines the hooks a CPS SDK implementation receives: Application and Activity lifecycle
 * callbacks, followed by account, role and payment events that carry SWRoleEntity and SWPay data.
 * CpsSdkLoader picks one implementation by class name and creates it by reflection, so every
 * implementation needs a public no-argument constructor. SWEmptyCpsSdkImp is the fallback
 * implementation.
 */
package com.alrerix.clogic.in.helper.plugin.cps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alrerix.clogic.out.SWPay;
import com.alrerix.sdk.entity.SWRoleEntity;

public interface CpsSdkApi {

    /**
     * The application is typed as Object, so implementations must cast it themselves.
     */
    void onApplicationCreate(Object application);

    void attachBaseContext(Object application, Context base);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    /**
     * Unlike most callbacks here, onNewIntent, onActivityResult and onRequestPermissionsResult
     * receive no Activity.
     */
    void onNewIntent(Intent intent);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void init(Activity activity);

    void register(Activity activity);

    void login(Activity activity);

    void sendRoleCreateData(Activity activity, SWRoleEntity roleEntity);

    void sendRoleLoginData(Activity activity, SWRoleEntity roleEntity);

    void sendRoleLevelUpdateData(Activity activity, SWRoleEntity roleEntity);

    void pay(Context context, SWPay swPay, String orderId, String realPrice, String payTime);

    void createOrder(Context context, SWPay swPay, String orderId, String realPrice, String orderTime);
}
