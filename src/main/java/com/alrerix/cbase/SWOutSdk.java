/*
 * Singleton facade that the game's plug-in calls. Every method forwards to the static
 * SWApplication.sdkDispatcher, translating the sdk/ entities into SWRole and SWPay. ICallback
 * adapters carry results back: a positive result becomes onSuccess, and a negative Bundle becomes
 * an SWError with code -1 and the bundle's "errorMessage". Pay is the exception: its callback goes
 * into SessionManager instead of being passed along. The four role-report methods share one mapper
 * and differ only in the report type they set.
 */
package com.alrerix.cbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alrerix.clogic.out.ICallback;
import com.alrerix.clogic.out.SWApplication;
import com.alrerix.clogic.out.SWPay;
import com.alrerix.clogic.out.SWRole;
import com.alrerix.clogic.out.SWUser;
import com.alrerix.sdk.callback.SWCallback;
import com.alrerix.sdk.entity.SWError;
import com.alrerix.sdk.entity.SWInitEntity;
import com.alrerix.sdk.entity.SWPayEntity;
import com.alrerix.sdk.entity.SWRoleEntity;
import com.alrerix.sdk.entity.response.ResponseLoginData;
import com.alrerix.xiaomi.activation.SessionManager;

/**
 * The SDK's outer API, as the game's plug-in calls it: maps the sdk/ types onto
 * SWApplication.sdkDispatcher and its results back onto SWCallback.
 */
public class SWOutSdk {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static SWOutSdk instance;

    public static SWOutSdk getInstance() {
        if (instance == null) {
            instance = new SWOutSdk();
        }
        return instance;
    }

    public void onCreate(Activity activity) {
        // The saved-state Bundle is always passed as null from here.
        SWApplication.sdkDispatcher.onCreate(activity, null);
    }

    public void onStart(Activity activity) {
        SWApplication.sdkDispatcher.onStart(activity);
    }

    public void onRestart(Activity activity) {
        SWApplication.sdkDispatcher.onRestart(activity);
    }

    public void onResume(Activity activity) {
        SWApplication.sdkDispatcher.onResume(activity);
    }

    public void onPause(Activity activity) {
        SWApplication.sdkDispatcher.onPause(activity);
    }

    public void onStop(Activity activity) {
        SWApplication.sdkDispatcher.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        SWApplication.sdkDispatcher.onDestroy(activity);
    }

    public void onBackPressed(Activity activity) {
        SWApplication.sdkDispatcher.onBackPressed(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // Only the result codes and Intent are forwarded; the dispatcher's method takes no
        // Activity.
        SWApplication.sdkDispatcher.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SWApplication.sdkDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void init(Activity activity, SWInitEntity initEntity, SWCallback<Void> callback) {
        Log.i("xqx-test", "SWOutSdk: init");
        // The init entity is not passed on; the dispatcher's init result is adapted to the
        // SWCallback by voidCallback.
        SWApplication.sdkDispatcher.init(activity, voidCallback(callback));
    }

    public void login(Activity activity, final SWCallback<ResponseLoginData> callback) {
        Log.i("xqx-test", "SWOutSdk: login");
        SWApplication.sdkDispatcher.login(activity, new ICallback<SWUser>() {
            @Override
            public void onPositive(SWUser user) {
                // Only userId, time and vsign reach the game; the user name and token stay inside
                // the SDK session.
                callback.onSuccess(new ResponseLoginData(user.getUserId(), user.getTime(), user.getVsign()));
            }

            @Override
            public void onNegative(Bundle bundle) {
                callback.onFail(toError(bundle));
            }
        });
    }

    public void logOut(Activity activity, SWCallback<Void> callback) {
        // This callback answers this one logout call; setLogoutListener below stores a separate
        // listener.
        SWApplication.sdkDispatcher.logout(activity, voidCallback(callback));
    }

    public void setLogoutListener(Activity activity, SWCallback<Void> callback) {
        // AlreRix keeps only the latest listener and calls it after each logout's own callback, so
        // a second call replaces the first.
        SWApplication.sdkDispatcher.setLogoutCallback(activity, voidCallback(callback));
    }

    public void sendRoleCreateData(Activity activity, SWRoleEntity entity) {
        // Report types 1, 2 and 3 match AlreRix's switch, which passes them on to the CPS plug-in
        // as create, login and level-update.
        SWApplication.sdkDispatcher.sendRole(activity, toRole(entity, 1));
    }

    public void sendRoleLoginData(Activity activity, SWRoleEntity entity) {
        SWApplication.sdkDispatcher.sendRole(activity, toRole(entity, 2));
    }

    public void sendRoleLevelUpdateData(Activity activity, SWRoleEntity entity) {
        SWApplication.sdkDispatcher.sendRole(activity, toRole(entity, 3));
    }

    /**
     * The entity's type ("4" or "5") is the report type.
     */
    public void sendScenarioRoleData(Activity activity, SWRoleEntity entity) {
        // Integer.parseInt throws NumberFormatException when the type is null or not numeric. For
        // type "4", reportType becomes 4; AlreRix's switch has no case for it, so it goes only to
        // the server and not to CPS.
        SWApplication.sdkDispatcher.sendRole(activity, toRole(entity, Integer.parseInt(entity.getType())));
    }

    /**
     * The pay result reaches the callback through SessionManager (order polling).
     */
    public void pay(Activity activity, SWPayEntity entity, SWCallback<Void> callback) {
        Log.i("xqx-test", "SWOutSdk: pay " + entity);
        // Stored before the order is dispatched, so the callback is in place before any order
        // result can arrive.
        SessionManager.getInstance().setPayCallback(callback);
        SWPay pay = new SWPay();
        pay.setContext(activity);
        pay.setUid(entity.getUid());
        pay.setProductId(entity.getProductId());
        pay.setProductName(entity.getProductName());
        pay.setProductDesc(entity.getProductDesc());
        pay.setCurrency(entity.getCurrency());
        pay.setBalance(entity.getBalance());
        // The game's own order number (gamecno) travels as SWPay's orderId; the server's order id
        // that AlreRix stores comes back separately in the order response.
        pay.setOrderId(entity.getGamecno());
        pay.setExtraData(entity.getExtraData());
        pay.setRoleId(entity.getRoleId());
        pay.setRoleName(entity.getRoleName());
        pay.setServerId(entity.getServerId());
        pay.setServerName(entity.getServerName());
        pay.setLevel(entity.getRoleLevel());
        pay.setVipLevel(entity.getVipLevel());
        SWApplication.sdkDispatcher.pay(activity, pay);
    }

    public boolean hasExitGameDialog(Activity activity) {
        return SWApplication.sdkDispatcher.hasExitGameDialog(activity);
    }

    public void showExitGameDialog(Activity activity) {
        SWApplication.sdkDispatcher.exit(activity);
    }

    /**
     * Copies every role field, including the entity's type string, then sets reportType from the
     * caller, so the same entity can be reported under different types.
     */
    private static SWRole toRole(SWRoleEntity entity, int reportType) {
        SWRole role = new SWRole();
        role.setUserId(entity.getUserId());
        role.setRoleId(entity.getRoleId());
        role.setRoleName(entity.getRoleName());
        role.setServerId(entity.getServerId());
        role.setServerName(entity.getServerName());
        role.setRoleLevel(entity.getRoleLevel());
        role.setVipLevel(entity.getVipLevel());
        role.setPower(entity.getPower());
        role.setCurrency(entity.getCurrency());
        role.setBalance(entity.getBalance());
        role.setRoleCreateTime(entity.getRoleCreateTime());
        role.setType(entity.getType());
        role.setReportType(reportType);
        return role;
    }

    /**
     * Drops the positive payload and always reports success as onSuccess(null).
     */
    private static ICallback<Void> voidCallback(final SWCallback<Void> callback) {
        return new ICallback<Void>() {
            @Override
            public void onPositive(Void response) {
                callback.onSuccess(null);
            }

            @Override
            public void onNegative(Bundle bundle) {
                callback.onFail(toError(bundle));
            }
        };
    }

    private static SWError toError(Bundle bundle) {
        // The code is always -1; when the bundle has no "errorMessage", Bundle.getString returns
        // null and the SWError message is null.
        return new SWError(-1, bundle.getString("errorMessage"));
    }
}
