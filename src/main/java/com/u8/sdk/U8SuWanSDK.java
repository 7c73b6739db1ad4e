/*
 * Connects the game's U8SDK calls to SWOutSdk and reports results back through U8SDK callbacks.
 * initSDK has to run first: it forwards the host Activity's lifecycle and key events, starts
 * channel init, and registers the logout listener that tells the game about logouts. Login stores
 * the channel uid in this object, and submitExtendData and pay read it. Because of this, pay
 * refuses to run until a login has succeeded, and role reports made before login carry a null user
 * id. Logout, exit and getValue are thin wrappers that add a repeat-call guard, a dialog check and
 * one fixed key.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alrerix.cbase.SWOutSdk;
import com.alrerix.sdk.callback.SWCallback;
import com.alrerix.sdk.entity.SWError;
import com.alrerix.sdk.entity.SWInitEntity;
import com.alrerix.sdk.entity.SWPayEntity;
import com.alrerix.sdk.entity.SWRoleEntity;
import com.alrerix.sdk.entity.response.ResponseLoginData;
import com.u8.sdk.utils.LogUtil;

public class U8SuWanSDK {
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static U8SuWanSDK instance = null;
    /**
     * Wall-clock milliseconds of the last accepted logout call; it stays 0 until logout first
     * runs.
     */
    private long logoutTime;
    /**
     * Channel user id from the most recent successful login; it is null until then.
     */
    private String uid;

    public static U8SuWanSDK getInstance() {
        if (instance == null) {
            instance = new U8SuWanSDK();
        }
        return instance;
    }


    /**
     * Does nothing, so every function code and argument is ignored.
     */
    public void callFunction(Activity activity, int i, String s) {
    }

    /**
     * 初始化
     *
     * @param context   上下文
     * @param sdkParams 传递的参数
     */
    public void initSDK(Activity context, SDKParams sdkParams) {
        // parseSDKParams has an empty body, so only the Activity affects initialisation.
        parseSDKParams(sdkParams);
        initSDK(context);

    }

    /**
     * 注册生命周期回调并初始化渠道SDK
     */
    public void initSDK(final Activity context) {
        //SDK生命周期回调
        U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

            // Each override forwards the event to SWOutSdk with the Activity captured when initSDK
            // ran; unlike the other overrides, onCreate skips the adapter's super call.
            @Override
            public void onCreate() {
                SWOutSdk.getInstance().onCreate(context);
            }

            @Override
            public void onStart() {
                super.onStart();
                SWOutSdk.getInstance().onStart(context);
            }

            @Override
            public void onRestart() {
                super.onRestart();
                SWOutSdk.getInstance().onRestart(context);
            }

            @Override
            public void onPause() {
                super.onPause();
                SWOutSdk.getInstance().onPause(context);
            }

            @Override
            public void onResume() {
                super.onResume();
                SWOutSdk.getInstance().onResume(context);
            }

            @Override
            public void onStop() {
                super.onStop();
                SWOutSdk.getInstance().onStop(context);
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                SWOutSdk.getInstance().onDestroy(context);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                SWOutSdk.getInstance().onActivityResult(requestCode, resultCode, data, context);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                SWOutSdk.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
            }

            @Override
            public void onNewIntent(Intent intent) {

                // Intents go only to the adapter and are not forwarded to SWOutSdk.
                super.onNewIntent(intent);
            }

            @Override
            public void onBackPressed() {
                System.out.println("hzmddd-U8SDK-44444");
                super.onBackPressed();
                SWOutSdk.getInstance().onBackPressed(context);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The back key is always consumed by returning true, even when no exit dialog is
                // shown; all other keys fall through to the adapter.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (SWOutSdk.getInstance().hasExitGameDialog(context)) {
                        SWOutSdk.getInstance().showExitGameDialog(context);
                    }
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }


        });

        //初始化报备信息
        SWInitEntity swInitEntity = new SWInitEntity();
        swInitEntity.setDebug(false);
        // The init result is only logged; no callback to the game depends on it.
        SWOutSdk.getInstance().init(context, swInitEntity, new SWCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                LogUtil.i("[SuWanSDK][init]: success!");
            }

            @Override
            public void onFail(SWError error) {
                LogUtil.e("[SuWanSDK][init]: fail! errMsg = " + error.mErrMsg + "; errCode = " + error.mErrCode);
            }
        });

        // Sends callback (0, 1) straight after starting init, without waiting for init's success
        // or failure.
        U8SDK.getInstance().onCallback(0, 1, "{}");
        //注册注销监听，注销成功后通知游戏
        SWOutSdk.getInstance().setLogoutListener(context, new SWCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                LogUtil.i("[SuWanSDK][logoutListener] success");

                // Each logout the channel reports as successful reaches the game as callback (3,
                // 8); this is the only place logout is signalled to the game.
                U8SDK.getInstance().onCallback(3, 8, "{}");
            }

            @Override
            public void onFail(SWError error) {
                LogUtil.i("[SuWanSDK][logoutListener] fail errMsg = " + error.mErrMsg + " errCode = " + error.mErrCode);
            }
        });
    }

    public void login(final Activity context) {
        SWOutSdk.getInstance().login(context, new SWCallback<ResponseLoginData>() {
            @Override
            public void onSuccess(ResponseLoginData data) {
                // The uid is stored before the result is reported, so pay and role reports can use
                // it by the time the game reacts.
                uid = data.getUid();
                String time = data.getTime();
                String vsign = data.getVsign();
                LogUtil.i("[SuWanSDK][login] success");
                // The token is time and vsign joined by four ampersands; for example, time "1700"
                // and vsign "ab" give "1700&&&&ab".
                U8SDK.getInstance().onLoginResult(uid, time + "&&&&" + vsign);
            }

            @Override
            public void onFail(SWError error) {
                // On failure the error is only logged, and the game gets no login result.
                LogUtil.e("[SuWanSDK][login] fail: errMsg = " + error.mErrMsg + "; errCode: " + error.mErrCode);
            }
        });
    }

    public void submitExtendData(Activity activity, UserExtraData data) {
        LogUtil.i("submitExtendData dataType: " + data.getDataType());
        String serverID = data.getServerID();
        String roleID = data.getRoleID();
        String roleLevel = data.getRoleLevel();
        String serverName = data.getServerName();
        String roleName = data.getRoleName();
        String vipLevel = data.getVipLevel();
        // The total grade is sent as power and the money amount as currency.
        String rolePower = data.getTotalGrade();
        String currency = data.getMoneyNum();
        LogUtil.i("MuMu role_power:" + rolePower + "--currency:" + currency);
        SWRoleEntity entity = new SWRoleEntity();
        entity.setRoleId(roleID);
        entity.setRoleName(roleName);
        entity.setServerId(serverID);
        entity.setServerName(serverName);
        entity.setRoleLevel(roleLevel);
        entity.setVipLevel(vipLevel);
        // This is null when no login has succeeded yet.
        entity.setUserId(uid);
        entity.setPower(rolePower);
        entity.setCurrency(currency);
        entity.setBalance("0");
        entity.setRoleCreateTime(data.getRoleCreateTime());
        // Dispatch by dataType: 2 sets type "5" and sends both a scenario report and a create
        // report; 1 sets type "4" and sends a scenario report; 4 sends a level update; 3 sends a
        // role login. Types 16, 15, 17, 9, 24, 22, 8 and any other value send nothing, and for 4
        // and 3 the entity type is left unset.
        if (data.getDataType() == 2) {
            entity.setType("5");
            SWOutSdk.getInstance().sendScenarioRoleData(activity, entity);
            SWOutSdk.getInstance().sendRoleCreateData(activity, entity);
        } else if (data.getDataType() == 1) {
            entity.setType("4");
            SWOutSdk.getInstance().sendScenarioRoleData(activity, entity);
        } else if (data.getDataType() == 16 ||
                data.getDataType() == 15 ||
                data.getDataType() == 17 ||
                data.getDataType() == 9) {

        } else if (data.getDataType() == 4) {
            SWOutSdk.getInstance().sendRoleLevelUpdateData(activity, entity);
        } else if (data.getDataType() == 24 ||
                data.getDataType() == 22 ||
                data.getDataType() == 8) {
        } else if (data.getDataType() == 3) {
            SWOutSdk.getInstance().sendRoleLoginData(activity, entity);
        }

    }

    public void pay(Activity activity, PayParams payParams) {
        // TextUtils.isEmpty treats both null and "" as not logged in, so a toast is shown and no
        // order is created.
        if (TextUtils.isEmpty(uid)) {
            Toast.makeText(activity, "未登录", Toast.LENGTH_SHORT).show();
            return;
        }
        SWPayEntity entity = new SWPayEntity();
        entity.setProductId(payParams.getTdProductId());
        entity.setBalance("1");
        entity.setCurrency(payParams.getCurrency());
        entity.setProductName(payParams.getProductName());
        entity.setProductDesc(payParams.getProductDesc());
        // The U8 order id is sent both as the game order number and as the extra data.
        entity.setGamecno(payParams.getOrderID());
        entity.setExtraData(payParams.getOrderID());
        entity.setRoleId(payParams.getRoleId());
        entity.setRoleName(payParams.getRoleName());
        entity.setServerId(payParams.getServerId());
        entity.setServerName(payParams.getServerName());
        // Concatenating with "" turns the role level into the string the entity expects.
        entity.setRoleLevel(payParams.getRoleLevel() + "");
        entity.setVipLevel(payParams.getVip());
        entity.setUid(uid);

        SWOutSdk.getInstance().pay(activity, entity, new SWCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                LogUtil.i("[SuWanSDK][pay] success");
                // 10 is the pay success code; a failure sends 11.
                U8SDK.getInstance().onCallback(4, 10, "{}");
            }

            @Override
            public void onFail(SWError error) {
                LogUtil.e("[SuWanSDK][pay] fail errMsg = " + error.mErrMsg + "; errCode: " + error.mErrCode);
                // A failure sends result 11 with the payload "{code:-1}".
                U8SDK.getInstance().onCallback(4, 11, "{code:-1}");
            }
        });
    }

    public void logout(Activity activity) {
        // A second logout within 1500 ms of the last one is ignored. logoutTime starts at 0, so
        // the first call always passes.
        if ((System.currentTimeMillis() - logoutTime) < 1500) {
            LogUtil.i("logout: cant logout after logout in 1500");
            return;
        }
        LogUtil.i("logout context");

        // The time is recorded before logOut is called, so a logout that fails still blocks
        // repeats for 1500 ms.
        logoutTime = System.currentTimeMillis();
        // The outcome is only logged here; the game hears about success through the listener
        // registered in initSDK.
        SWOutSdk.getInstance().logOut(activity, new SWCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                LogUtil.i("[SuWanSDK][logout] success");
            }

            @Override
            public void onFail(SWError error) {
                LogUtil.i("[SuWanSDK][logout] fail errMsg = " + error.mErrMsg + "; errCode: " + error.mErrCode);
            }
        });
    }

    public void exit(Activity activity) {
        // The exit dialog is shown only if SWOutSdk offers one; otherwise the call has no effect
        // beyond a console print.
        if (SWOutSdk.getInstance().hasExitGameDialog(activity)) {
            System.out.println("hzmddd-U8SDK-55555");
            SWOutSdk.getInstance().showExitGameDialog(activity);
        } else {
            System.out.println("hzmddd-U8SDK-66666");
        }
    }

    public String getValue(Activity activity, String key) {
        // The key "has_show_exit_dialog" always returns "true", whether or not a dialog exists;
        // any other key returns null, and a null key throws NullPointerException.
        if (key.equals("has_show_exit_dialog")) {
            System.out.println("hzmddd-U8SDK-33333");
            return "true";
        }
        return null;
    }


    private void parseSDKParams(SDKParams sdkParams) {

    }
}
