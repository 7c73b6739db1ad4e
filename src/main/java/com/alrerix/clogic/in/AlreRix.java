/*
 * Built-in SdkApi implementation layered on RequestRunner, SessionManager and the CPS plug-in.
 * Every lifecycle call is forwarded to the plug-in returned by CpsSdkLoader at the moment of the
 * call. SessionManager holds the state shared with other code: init data, user, role, pay info and
 * the pay and order callbacks. The logged-in user there gates the float ball and the real-name
 * answer. Login must succeed before the float ball can appear. resumedActivity and floatBallView
 * track the single overlay window.
 */
package com.alrerix.clogic.in;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alrerix.clogic.in.helper.plugin.cps.CpsSdkApi;
import com.alrerix.clogic.in.helper.plugin.cps.CpsSdkLoader;
import com.alrerix.clogic.in.helper.room.DatabaseManager;
import com.alrerix.clogic.in.helper.room.PayEntity;
import com.alrerix.clogic.out.ICallback;
import com.alrerix.clogic.out.SWApplication;
import com.alrerix.clogic.out.SWPay;
import com.alrerix.clogic.out.SWRole;
import com.alrerix.clogic.out.SWUser;
import com.alrerix.sdk.entity.SWError;
import com.alrerix.xiaomi.activation.Activator;
import com.alrerix.xiaomi.activation.PermissionUtil;
import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.activation.ProcessKiller;
import com.alrerix.xiaomi.activation.ResourceUtil;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.activation.SwAdIdUtil;
import com.alrerix.xiaomi.activation.ToastUtil;
import com.alrerix.xiaomi.dialog.OkCancelDialog;
import com.alrerix.xiaomi.floatball.FloatBallView;
import com.alrerix.xiaomi.floatball.FloatPanel;
import com.alrerix.xiaomi.init.InitConfig;
import com.alrerix.xiaomi.init.InitRequest;
import com.alrerix.xiaomi.login.LoginRequest;
import com.alrerix.xiaomi.order.OrderRequest;
import com.alrerix.xiaomi.request.RequestRunner;
import com.alrerix.xiaomi.role.RoleRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The built-in SDK that SdkDispatcher creates by name for the built-in platforms. Init asks for
 * the permission notice first, login uses the saved quick-login account or a small dialog, and
 * the CPS plug-in hears the lifecycle, role and order events.
 */
public class AlreRix implements SdkApi {

    /**
     * True by default; startInit reads it when init runs, so setNeedRequirePermission must be
     * called before init to take effect.
     */
    private boolean needRequirePermission = true;
    /**
     * Only one listener is held; each setLogoutCallback call replaces the previous one, and logout
     * calls it after the caller's own callback.
     */
    private ICallback<Void> logoutCallback;
    /**
     * Non-null only between onResume and onPause; showFloatBall attaches the ball to this
     * activity's window.
     */
    private Activity resumedActivity;
    /**
     * Non-null exactly while the ball is attached, which stops showFloatBall from adding it twice
     * and tells hideFloatBall there is something to remove.
     */
    private FloatBallView floatBallView;

    /**
     * Fetched from the loader on every event rather than held in a field.
     */
    private CpsSdkApi cps() {
        return CpsSdkLoader.loadSdkApi();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        cps().onCreate(activity, savedInstanceState);
    }

    @Override
    public void onStart(Activity activity) {
        cps().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        cps().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        cps().onResume(activity);
        // Must be set before showFloatBall, which returns early when no activity is resumed.
        resumedActivity = activity;
        showFloatBall();
    }

    @Override
    public void onPause(Activity activity) {
        cps().onPause(activity);
        resumedActivity = null;
        // The ball is removed whenever the activity leaves the foreground and re-added on the next
        // resume if a user is still logged in.
        hideFloatBall();
    }

    @Override
    public void onStop(Activity activity) {
        cps().onStop(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        cps().onNewIntent(intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Removed before CPS hears onDestroy, so no overlay outlives the activity's window.
        hideFloatBall();
        cps().onDestroy(activity);
    }

    @Override
    public void onBackPressed(Activity activity) {
        cps().onBackPressed(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        cps().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        cps().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil also needs the result, because startInit handed it the afterPermission
        // step through PermissionUtil.init.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void init(Activity activity, final ICallback<Void> callback) {
        startInit(activity, new ICallback<String>() {
            @Override
            public void onPositive(String response) {
                // The init response string is dropped here; h5Init below is the variant that
                // returns it.
                callback.onPositive(null);
            }

            @Override
            public void onNegative(Bundle bundle) {
                callback.onNegative(bundle);
            }
        });
    }

    @Override
    public boolean needRequirePermission() {
        return needRequirePermission;
    }

    @Override
    public void setNeedRequirePermission(boolean needState) {
        needRequirePermission = needState;
    }

    @Override
    public void h5Init(Activity activity, final ICallback<Bundle> callback) {
        startInit(activity, new ICallback<String>() {
            @Override
            public void onPositive(String response) {
                Bundle bundle = new Bundle();
                // The raw init response is returned unparsed under the key "data".
                bundle.putString("data", response);
                callback.onPositive(bundle);
            }

            @Override
            public void onNegative(Bundle bundle) {
                callback.onNegative(bundle);
            }
        });
    }

    /**
     * Permission notice (unless switched off), the hooks SWApplication deferred, then the init
     * request. Its answer becomes the session's InitConfig and the device is activated.
     */
    private void startInit(final Activity activity, final ICallback<String> callback) {
        // Runs the three deferred SessionManager hooks in order, then CPS init, and only then the
        // init request, so the hooks have run before any init result.
        Runnable afterPermission = new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().invokeAttachBaseContextCallback();
                SessionManager.getInstance().invokeOnCreateCallback();
                SessionManager.getInstance().invokeCallback();
                cps().init(activity);
                RequestRunner.request(new InitRequest(activity), new ICallback<String>() {
                    @Override
                    public void onPositive(String response) {
                        // The session's init data is set before activation and before the caller
                        // hears success, so anything polling for it sees success only after
                        // parsing.
                        SessionManager.getInstance().setInitData(RequestRunner.gson.fromJson(response, InitConfig.class));
                        Activator.activate(activity);
                        callback.onPositive(response);
                    }

                    @Override
                    public void onNegative(Bundle bundle) {
                        callback.onNegative(bundle);
                    }
                });
            }
        };
        // With the notice on, PermissionUtil decides when afterPermission runs; with it off, the
        // step runs at once on this thread.
        if (needRequirePermission) {
            PermissionUtil.init(activity, afterPermission);
        } else {
            afterPermission.run();
        }
    }

    @Override
    public void login(Activity activity, ICallback<SWUser> callback) {
        String name = PrefsStore.getString(activity, "SwFlashLoginName");
        String token = PrefsStore.getString(activity, "SwFlashLoginToken");
        // Quick login needs both the saved name and the saved token; it sends the token with an
        // empty password. The dialog path sends a password with an empty token.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(token)) {
            Log.i("xqx-test", "AlreRix: quick login " + name);
            requestLogin(activity, name, "", token, callback);
        } else {
            showLoginDialog(activity, callback);
        }
    }

    private void showLoginDialog(final Activity activity, final ICallback<SWUser> callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(ResourceUtil.getLayoutId(activity, "sw_login_dialog"));
        final EditText account = dialog.findViewById(ResourceUtil.getViewId(activity, "sw_login_account"));
        final EditText password = dialog.findViewById(ResourceUtil.getViewId(activity, "sw_login_password"));
        dialog.findViewById(ResourceUtil.getViewId(activity, "sw_login_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed but the password is kept as typed, so spaces inside a
                // password count.
                String name = account.getText().toString().trim();
                String pwd = password.getText().toString();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                    // On empty input the toast appears and the dialog stays open for another try.
                    ToastUtil.showToast(activity, "请输入账号和密码");
                    return;
                }
                // Dismissed before the request; if the login fails, onNegative opens a fresh
                // dialog rather than reusing this one.
                dialog.dismiss();
                requestLogin(activity, name, pwd, "", callback);
            }
        });
        dialog.show();
    }

    private void requestLogin(final Activity activity, String name, String password, String token, final ICallback<SWUser> callback) {
        RequestRunner.request(new LoginRequest(activity, name, password, token), new ICallback<String>() {
            @Override
            public void onPositive(String response) {
                SWUser user = new SWUser();
                try {
                    // optString returns an empty string for missing keys, so only text that is not
                    // a JSON object reaches the catch.
                    JSONObject json = new JSONObject(response);
                    user.setUserId(json.optString("userId"));
                    user.setUserName(json.optString("userName"));
                    user.setToken(json.optString("token"));
                    user.setTime(json.optString("time"));
                    user.setVsign(json.optString("vsign"));
                    // Adult is true only for the exact string "1"; a missing or other value counts
                    // as not adult.
                    SessionManager.getInstance().setAdult("1".equals(json.optString("adult")));
                } catch (JSONException e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", "登录数据异常");
                    callback.onNegative(bundle);
                    return;
                }
                // The user must be in the session before showFloatBall runs, since it returns
                // early without one.
                SessionManager.getInstance().setUser(user);
                // Saved for the next login. If the response lacks userName or token, an empty
                // value is stored and the next login shows the dialog.
                PrefsStore.putString(activity, "SwFlashLoginName", user.getUserName());
                PrefsStore.putString(activity, "SwFlashLoginToken", user.getToken());
                cps().login(activity);
                callback.onPositive(user);
                showFloatBall();
            }

            @Override
            public void onNegative(Bundle bundle) {
                // A refused login, quick or not, leaves the player the dialog to try again.
                ToastUtil.showToast(activity, bundle.getString("errorMessage"));
                // The player gets a new dialog and the game also hears this failure, so the same
                // callback can receive one onNegative per failed try and later an onPositive.
                showLoginDialog(activity, callback);
                callback.onNegative(bundle);
            }
        });
    }

    @Override
    public void sendRole(Activity activity, SWRole swRole) {
        SessionManager.getInstance().setRole(swRole);
        SWUser user = SessionManager.getInstance().getUser();
        // Uses the logged-in user's id when there is one, otherwise the id carried by the role.
        String userId = user != null ? user.getUserId() : swRole.getUserId();
        JSONObject roleInfo = new JSONObject();
        try {
            roleInfo.put("serverId", swRole.getServerId());
            roleInfo.put("serverName", swRole.getServerName());
            roleInfo.put("roleId", swRole.getRoleId());
            roleInfo.put("roleName", swRole.getRoleName());
            roleInfo.put("level", swRole.getRoleLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The role info is stored under that user id before the request is sent, so it is kept
        // even if the request fails.
        PrefsStore.setRoleInfo(activity, userId, roleInfo.toString());
        RequestRunner.request(new RoleRequest(activity, swRole), new ICallback<String>() {
            @Override
            public void onPositive(String response) {
                Log.i("xqx-test", "AlreRix: sendRole onPositive");
            }

            @Override
            public void onNegative(Bundle bundle) {
                Log.i("xqx-test", "AlreRix: sendRole onNegative " + bundle.getString("errorMessage"));
            }
        }, false);
        // Only report types 1 to 3 reach CPS; other types, such as 4 and 5, go only to the server.
        switch (swRole.getReportType()) {
            case 1:
                cps().sendRoleCreateData(activity, swRole);
                break;
            case 2:
                cps().sendRoleLoginData(activity, swRole);
                break;
            case 3:
                cps().sendRoleLevelUpdateData(activity, swRole);
                break;
        }
    }

    /**
     * Order request, then the order row, the CPS hook and the cashier page. SessionManager's order
     * callback then polls the stored orders.
     */
    @Override
    public void pay(final Activity activity, final SWPay pay) {
        // Stored before the request, so the pay info is in the session whenever the order result
        // comes back.
        SessionManager.getInstance().setPayInfo(pay);
        RequestRunner.request(new OrderRequest(activity, pay), new ICallback<String>() {
            @Override
            public void onPositive(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    // Unparseable text becomes an empty object, so orderId is empty: no row is
                    // stored and no page opens, yet the order callback still gets onSuccess with
                    // an empty id.
                    json = new JSONObject();
                }
                String orderId = json.optString("orderId");
                String price = json.optString("price");
                if (!TextUtils.isEmpty(orderId)) {
                    PayEntity entity = new PayEntity();
                    entity.setUserId(pay.getUid());
                    entity.setOrderId(orderId);
                    entity.setPrice(price);
                    // The row is stored before the cashier page opens; the order polling works
                    // from these rows.
                    DatabaseManager.getInstance().getPayDao().insert(entity);
                    cps().createOrder(activity, pay, orderId, price, json.optString("orderTime"));
                    String payUrl = json.optString("payUrl");
                    if (!TextUtils.isEmpty(payUrl)) {
                        // The cashier URL opens in whatever activity handles ACTION_VIEW for it,
                        // and only when the response carries one.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
                    }
                }
                SessionManager.getInstance().getOrderCallback().onSuccess(orderId);
            }

            @Override
            public void onNegative(Bundle bundle) {
                SessionManager.getInstance().getOrderCallback().onFail(new SWError(-1, bundle.getString("errorMessage")));
            }
        });
    }

    @Override
    public void logout(Context context, ICallback<Void> callback) {
        // Purely local, with no request. The user is cleared first so a later resume cannot
        // re-show the ball, then the caller's callback runs, then the stored listener. It never
        // reports failure.
        SessionManager.getInstance().setUser(null);
        hideFloatBall();
        callback.onPositive(null);
        if (logoutCallback != null) {
            logoutCallback.onPositive(null);
        }
    }

    @Override
    public void setLogoutCallback(Context context, ICallback<Void> callback) {
        logoutCallback = callback;
    }

    @Override
    public boolean hasExitGameDialog(Activity activity) {
        // Always true, so callers always rely on the SDK's own exit confirm dialog.
        return true;
    }

    @Override
    public void exit(final Activity activity) {
        new OkCancelDialog(activity, "确定退出游戏吗？", new OkCancelDialog.ClickListener() {
            @Override
            public void onClick(View view) {
                // Only the confirm button has a listener; it ends the app through ProcessKiller.
                ProcessKiller.exitApp(activity);
            }
        }).show();
    }

    @Override
    public void getRealNameInfo(Activity activity, ICallback<Bundle> callback) {
        Bundle bundle = new Bundle();
        // With no logged-in user the answer is a negative result with an error message.
        if (SessionManager.getInstance().getUser() == null) {
            bundle.putString("errorMessage", "未登录");
            callback.onNegative(bundle);
            return;
        }
        // isRealName reports whether the adult flag was set at all; isAdult reports its value.
        bundle.putBoolean("isRealName", SessionManager.getInstance().isAdultSet());
        bundle.putBoolean("isAdult", SessionManager.getInstance().isAdult());
        callback.onPositive(bundle);
    }

    @Override
    public void openUserCenter(Activity activity) {
        FloatPanel.init(activity);
        FloatPanel.show(activity.getApplicationContext());
    }

    @Override
    public void openCustomerService(Activity activity) {
        // Passed back to the dispatcher, which decides how customer service is shown.
        SWApplication.sdkDispatcher.showCustomerService(activity);
    }

    /**
     * The float ball shows only while a user is logged in and an activity is resumed.
     */
    private void showFloatBall() {
        Activity activity = resumedActivity;
        // All four must hold: an activity is resumed, no ball is attached yet, a user is logged
        // in, and SwAdIdUtil allows the float view.
        if (activity == null || floatBallView != null || SessionManager.getInstance().getUser() == null
                || !SwAdIdUtil.isFloatViewShown(activity)) {
            return;
        }
        floatBallView = new FloatBallView(activity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // The ball starts at the top-left corner of its window safe area, with gravity TOP|START
        // so x and y count from that corner.
        params.x = floatBallView.getWindowSafeArea().left;
        params.y = floatBallView.getWindowSafeArea().top;
        floatBallView.setParams(params);
        activity.getWindowManager().addView(floatBallView, params);
        // Marked attached only after addView has succeeded.
        floatBallView.setAttachedToWindow(true);
    }

    private void hideFloatBall() {
        if (floatBallView == null) {
            return;
        }
        // Released before being removed from the window manager of its own context; setting the
        // field to null afterwards lets showFloatBall add a new ball later.
        floatBallView.release();
        ((WindowManager) floatBallView.getContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(floatBallView);
        floatBallView = null;
    }
}
