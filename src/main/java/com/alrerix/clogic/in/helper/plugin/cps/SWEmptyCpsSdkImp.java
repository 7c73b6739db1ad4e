/*
 * Implements every CpsSdkApi method as a debug log under the tag "SWEmptyCpsSdkImp" and does
 * nothing else, so it can stand in when no CPS SDK is configured or loading one fails. Lifecycle
 * and account hooks log only the method name, while the role and payment hooks also log the
 * argument's toString().
 */
package com.alrerix.clogic.in.helper.plugin.cps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alrerix.clogic.out.SWPay;
import com.alrerix.sdk.entity.SWRoleEntity;

public class SWEmptyCpsSdkImp implements CpsSdkApi {

    /**
     * Logs without touching the application argument, so a null argument is accepted here, as in
     * the other lifecycle hooks.
     */
    @Override
    public void onApplicationCreate(Object application) {
        Log.d("SWEmptyCpsSdkImp", "Application onCreate: ");
    }

    @Override
    public void attachBaseContext(Object application, Context base) {
        Log.d("SWEmptyCpsSdkImp", "Application attachBaseContext: ");
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d("SWEmptyCpsSdkImp", "onCreate: ");
    }

    @Override
    public void onStart(Activity activity) {
        Log.d("SWEmptyCpsSdkImp", "onStart: ");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d("SWEmptyCpsSdkImp", "onRestart: ");
    }

    @Override
    public void onResume(Activity activity) {
        Log.d("SWEmptyCpsSdkImp", "onResume: ");
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("SWEmptyCpsSdkImp", "onPause: ");
    }

    @Override
    public void onStop(Activity activity) {
        Log.d("SWEmptyCpsSdkImp", "onStop: ");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("SWEmptyCpsSdkImp", "onNewIntent: ");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d("SWEmptyCpsSdkImp", "onDestroy: ");
    }

    @Override
    public void onBackPressed(Activity activity) {
        Log.d("SWEmptyCpsSdkImp", "onBackPressed: ");
    }

    /**
     * The request and result codes are not logged, so this log line cannot tell separate callbacks
     * apart.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SWEmptyCpsSdkImp", "onActivityResult: ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("SWEmptyCpsSdkImp", "onRequestPermissionsResult: ");
    }

    @Override
    public void init(Activity activity) {
        Log.d("SWEmptyCpsSdkImp", "init: ");
    }

    @Override
    public void register(Activity activity) {
        Log.d("SWEmptyCpsSdkImp", "register: ");
    }

    @Override
    public void login(Activity activity) {
        Log.d("SWEmptyCpsSdkImp", "login: ");
    }

    /**
     * roleEntity.toString() is called directly, so a null roleEntity throws NullPointerException
     * here and in the other two role methods.
     */
    @Override
    public void sendRoleCreateData(Activity activity, SWRoleEntity roleEntity) {
        Log.d("SWEmptyCpsSdkImp", "sendRoleCreateData: " + roleEntity.toString());
    }

    @Override
    public void sendRoleLoginData(Activity activity, SWRoleEntity roleEntity) {
        Log.d("SWEmptyCpsSdkImp", "sendRoleLoginData: " + roleEntity.toString());
    }

    @Override
    public void sendRoleLevelUpdateData(Activity activity, SWRoleEntity roleEntity) {
        Log.d("SWEmptyCpsSdkImp", "sendRoleLevelUpdateData: " + roleEntity.toString());
    }

    /**
     * orderId, realPrice and payTime are ignored; only swPay is logged, and a null swPay throws
     * NullPointerException.
     */
    @Override
    public void pay(Context context, SWPay swPay, String orderId, String realPrice, String payTime) {
        Log.d("SWEmptyCpsSdkImp", "pay: " + swPay.toString());
    }

    /**
     * Logs under the prefix "order:" rather than the method name; orderId, realPrice and orderTime
     * are ignored, and a null swPay throws NullPointerException.
     */
    @Override
    public void createOrder(Context context, SWPay swPay, String orderId, String realPrice, String orderTime) {
        Log.d("SWEmptyCpsSdkImp", "order: " + swPay.toString());
    }
}
