/*
 * Holds process-wide session state behind one lazily created instance: current user and role, pay
 * request, age flags, init config, callbacks and the parameter map for an H5 page. setUser(null)
 * acts as logout, clearing stored login keys, age flags, role and hid and switching off auto-login
 * in saved accounts. toH5Json merges this state, app metadata, preferences and screen size into
 * the shared map and serializes it. Order follow-up starts at orderCallback, which queues
 * queryOrderStatus for each stored pay record; OrderStatusCallback then reads payInfo,
 * payCallback, handler and loggedOut from here, so payInfo must be set before any query runs.
 */
package com.alrerix.xiaomi.activation;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.alrerix.clogic.in.helper.room.DatabaseManager;
import com.alrerix.clogic.in.helper.room.PayEntity;
import com.alrerix.clogic.out.ICallback;
import com.alrerix.clogic.out.SWApplication;
import com.alrerix.clogic.out.SWPay;
import com.alrerix.clogic.out.SWUser;
import com.alrerix.sdk.callback.SWCallback;
import com.alrerix.sdk.entity.SWError;
import com.alrerix.sdk.entity.SWRoleEntity;
import com.alrerix.xiaomi.adv.AdvParam;
import com.alrerix.xiaomi.anti.AntiListener;
import com.alrerix.xiaomi.anti.AntiManager;
import com.alrerix.xiaomi.config.SdkConfig;
import com.alrerix.xiaomi.init.InitConfig;
import com.alrerix.xiaomi.netparams.NetParamsReturnData;
import com.alrerix.xiaomi.order.OrderStatusRequest;
import com.alrerix.xiaomi.request.RequestRunner;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

    private static SessionManager instance;
    // user 对象 （类型：user）
    private SWUser user;
    // role对象 （类型：role）
    private SWRoleEntity role;

    private View.OnClickListener initListener;
    SWPay payInfo;
    private String uiUrl;
    private boolean adultSet;
    private boolean adult;
    private String hid;

    /**
     * Bound to the main looper, so every delayed order check and purchase report runs on the main
     * thread, whichever thread posted it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * May be null; every use checks it. It gets onFail from orderCallback and onSuccess from
     * OrderStatusCallback once an order is paid.
     */
    SWCallback<Void> payCallback;
    private Runnable mRunnable;
    private boolean rebateEnabled = false;
    private Runnable mCpsOnCreateRunnable;
    private Runnable mCpsAttachBaseContext;
    private String sdkContent;
    private HashMap<String, String> h5Params;
    private String ageType;

    private InitConfig initData;
    private ICallback<SWUser> userCallback;
    private ICallback<Void> actionCallback;
    /**
     * Starts as an empty string, so toH5Json writes a non-null swClipboardText unless
     * setClipboardText is given null.
     */
    private String clipboardText = "";
    private List<AdvParam> advParams;
    private NetParamsReturnData netParams;

    private boolean rebateActive;
    private String lastCheckServerId = "";

    /**
     * An empty order id fails the pay callback with a fixed error. A non-empty id only triggers
     * the follow-up: every pay record in the local database is queued for a status check, not just
     * the returned one.
     */
    private final SWCallback<String> orderCallback = new SWCallback<String>() {
        @Override
        public void onSuccess(String orderId) {
            if (TextUtils.isEmpty(orderId)) {
                if (payCallback != null) {
                    SWError swError = new SWError(-1, "没有返回订单");
                    payCallback.onFail(swError);
                }
                return;
            }
            List<PayEntity> swPayEntities = DatabaseManager.getInstance().getPayDao().findAll();
            if (swPayEntities != null && swPayEntities.size() > 0) {
                int count = swPayEntities.size();
                int delta = 0;
                for (int i = 0; i < count; i++) {
                    PayEntity swPayEntity = swPayEntities.get(i);
                    String payOrderId = swPayEntity.getOrderId();
                    // Checks are staggered: record i runs after 5 * 6 * 1000 + 2000 * i ms, so
                    // three records run at 30 s, 32 s and 34 s.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // finalAttempt false makes this the first check; a non-paid status schedules
                            // one retry five minutes later.
                            queryOrderStatus(payOrderId, false);
                        }
                    }, delta + (5 * 6 * 1000));
                    delta += 2000;
                }
            }

        }

        @Override
        public void onFail(SWError error) {
            // The error is forwarded unchanged.
            if (payCallback != null) {
                payCallback.onFail(error);
            }
        }
    };
    /**
     * True only after setUser(null) and false after a non-null user. Starting false means order
     * replies that arrive before any setUser still reach payCallback.
     */
    boolean loggedOut = false;

    /**
     * Fed by setRole through postValue, so observers receive the role on the main thread some time
     * after the setter returns.
     */
    private final MutableLiveData<SWRoleEntity> roleLiveData = new MutableLiveData<>();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                // Checked again under the lock, so a thread that waited while another created the
                // instance does not create a second one.
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public InitConfig getInitData() {
        return initData;
    }

    public void setInitListener(View.OnClickListener listener) {
        initListener = listener;
    }

    public void setInitData(InitConfig initData) {
        this.initData = initData;
        // The listener fires after the field is stored, so it can read getInitData; it always
        // receives a null View.
        if (null != initListener) {
            initListener.onClick(null);
        }
    }

    public void setUserCallback(ICallback<SWUser> callback) {
        userCallback = callback;
    }

    public ICallback<SWUser> getUserCallback() {
        // When no callback is registered, a new no-op callback is returned on each call, so
        // callers can invoke the result without a null check.
        if (userCallback != null) {
            return userCallback;
        }
        return new ICallback<SWUser>() {

            @Override
            public void onPositive(SWUser response) {

            }

            @Override
            public void onNegative(Bundle bundle) {
            }
        };
    }

    public void setActionCallback(ICallback<Void> callback) {
        actionCallback = callback;
    }

    public ICallback<Void> getActionCallback() {
        // Same fallback as getUserCallback: a fresh no-op callback when none is set.
        if (actionCallback != null) {
            return actionCallback;
        }
        return new ICallback<Void>() {

            @Override
            public void onPositive(Void response) {

            }

            @Override
            public void onNegative(Bundle bundle) {
            }
        };
    }

    public void setPayCallback(SWCallback<Void> callback) {
        payCallback = callback;
    }

    public SWCallback<String> getOrderCallback() {
        return orderCallback;
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }

    public SdkConfig getConfig() {
        //这里对返回空可能存在风险
        return null;
    }

    public void setUser(SWUser swUser) {
        user = swUser;
        // A null user means logout or never logged in, and resets the session state tied to the
        // user.
        if (swUser == null) {
            loggedOut = true;
            //登出或未登陆
            PrefsStore.putString(SWApplication.context, "SwFlashLoginName", "");
            PrefsStore.putString(SWApplication.context, "SwFlashLoginToken", "");
            adult = false;
            adultSet = false;
            if (getInitData() != null && getInitData().getAntiSwitch() != null) {
                // The anti-addiction state is reset only when the init config's switch is exactly
                // "1".
                if (getInitData().getAntiSwitch().equals("1")) {
                    AntiManager.getInstance().reset();
                }
            }
            hid = "";
            // Clearing the role also posts null to roleLiveData observers.
            setRole(null);
            // Saved accounts are rewritten only when an H5 map exists; without one, the stored
            // accounts keep their autoLogin values.
            if (h5Params != null) {
                String savingAccounts = PrefsStore.getString(SWApplication.context, "SW_saving_accounts");
                if (!TextUtils.isEmpty(savingAccounts)) {
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(savingAccounts);
                        JSONArray outArray = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            // Every entry gets the string "false", so an entry saved with
                            // autoLogin "true" comes back with "false".
                            jsonObject.put("autoLogin", "false");
                            outArray.put(jsonObject);
                        }
                        savingAccounts = outArray.toString();
                        PrefsStore.putString(SWApplication.context, "SW_saving_accounts", savingAccounts);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    h5Params.put("savingAccounts", savingAccounts);
                }
            }

        } else {
            loggedOut = false;
        }
    }

    public SWUser getUser() {
        return user;
    }

    public void setRole(SWRoleEntity role) {
        this.role = role;
        roleLiveData.postValue(role);
    }

    public SWRoleEntity getRole() {
        return role;
    }

    public void setPayInfo(SWPay payInfo) {
        this.payInfo = payInfo;
    }

    public SWPay getPayInfo() {
        return payInfo;
    }

    public void buildUiUrl(String url) {
        // The argument is appended after a fixed base address that already ends in '?', so it
        // should be a bare query string such as "a=1".
        uiUrl = String.format("%s%s", "https://h5.sdk.example/?", url);
    }

    public String getUiUrl() {
        Logger.debug("getPxxUiUrl: " + uiUrl);
        return uiUrl;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
        // adultSet tells an explicit false apart from never set; only logout clears both flags.
        this.adultSet = true;
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isAdultSet() {
        return adultSet;
    }

    public void setAntiListener(AntiListener listener) {
    }

    public void setHid(String hid) {
        this.hid = hid;
        // hid reaches the H5 map only if the map already exists; toH5Json does not add it later.
        if (h5Params != null) {
            h5Params.put("hid", hid);
        }
    }

    public String getHid() {
        return hid;
    }

    public void setRebateEnabled(int rebateStats) {
        // Only 1 enables rebate; 0, 2 or any other value disables it.
        rebateEnabled = rebateStats == 1;
    }

    public boolean isRebateEnabled() {
        return rebateEnabled;
    }

    public void setCallingNetwork(boolean calling) {
    }

    public void setSdkContent(String sdkContent) {
        this.sdkContent = sdkContent;
    }

    public String getSdkContent() {
        return sdkContent;
    }

    public String getAgeType() {
        return ageType;
    }

    public void setAgeType(String ageType) {
        this.ageType = ageType;
    }

    public void setCallbackRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    public void invokeCallback() {
        Log.i("xqx-test", "invokeCallback: ");
        // The runnable runs on the caller's thread and stays stored, so each later call runs it
        // again.
        if (mRunnable != null) {
            Log.i("xqx-test", "invokeCallback: mRunnable.run()");
            mRunnable.run();
        }
    }

    public void setOnCreateCallback(Runnable runnable) {
        mCpsOnCreateRunnable = runnable;
    }

    public void invokeOnCreateCallback() {
        Log.i("xqx-test", "invokeCpsOnCreateCallback: ");
        if (mCpsOnCreateRunnable != null) {
            Log.i("xqx-test", "invokeCpsOnCreateCallback: mCpsOnCreateRunnable.run();");
            mCpsOnCreateRunnable.run();
        }
    }

    public void setAttachBaseContextCallback(Runnable runnable) {
        mCpsAttachBaseContext = runnable;
    }

    public void invokeAttachBaseContextCallback() {
        Log.i("xqx-test", "invokeCpsAttachBaseContextCallback: ");
        if (mCpsAttachBaseContext != null) {
            Log.i("xqx-test", "invokeCpsAttachBaseContextCallback:mCpsAttachBaseContext.run()");
            mCpsAttachBaseContext.run();
        }
    }

    public void setH5Params(HashMap<String, String> params) {
        // The caller's map is kept, not copied, so setUser, setHid and toH5Json change it in place
        // and the caller sees those changes.
        h5Params = params;
    }

    public String toH5Json() {
        if (h5Params == null) {
            h5Params = new HashMap<String, String>();
        }
        // Any sign and time left from an earlier call are removed before serializing.
        h5Params.remove("sign");
        h5Params.remove("time");
        //增加返利参数
        if (SessionManager.getInstance().isRebateEnabled()) {
            h5Params.put("ptbRebate", "true");
        } else {
            h5Params.put("ptbRebate", "false");
        }

        // The boolean from preferences is written as "true" or "false".
        h5Params.put("okNeedShowFetchAndroidIdAndMac", "" + PrefsStore.isAndroidIdAndMacFetchNeeded(SWApplication.context));

        String companyUrlType = SwAdIdUtil.getMetaData(SWApplication.context, "SW_CompanyUrlType");
        if (TextUtils.isEmpty(companyUrlType)) {
            // Missing or empty metadata falls back to "6".
            h5Params.put("companyUrlType", "6");
        } else {
            h5Params.put("companyUrlType", companyUrlType);
        }
        String qyAppKey = SwAdIdUtil.getMetaData(SWApplication.context, "SW_QY_APPKEY");
        // serviceOn is only ever put, never set to false. Because the map persists between calls,
        // a key put once, like rebatev2, username or savingAccounts here, stays until something
        // overwrites it.
        if (!TextUtils.isEmpty(qyAppKey)) {
            h5Params.put("serviceOn", "true");
        }
        String rebateV2 = SwAdIdUtil.getMetaData(SWApplication.context, "SW_REBATE_V2");
        if ("true".equalsIgnoreCase(rebateV2)) {
            h5Params.put("rebatev2", "true");
        }
        String oldUsername = PrefsStore.getUsername(SWApplication.context);
        if (!TextUtils.isEmpty(oldUsername)) {
            h5Params.put("username", oldUsername);
        }
        String savingAccounts = PrefsStore.getString(SWApplication.context, "SW_saving_accounts");
        if (!TextUtils.isEmpty(savingAccounts)) {
            h5Params.put("savingAccounts", savingAccounts);
        }

        Point p = new Point();
        Display d = ((WindowManager) SWApplication.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getRealSize gives the full display size including system bar areas, for example 1080 by
        // 2400.
        d.getRealSize(p);
        int height = p.y;
        int width = p.x;
        h5Params.put("screenHeight", "" + height);
        h5Params.put("screenWidth", "" + width);

        // Role values are written first and a missing getter value becomes "".
        if (role != null) {
            h5Params.put("serverid", role.getServerId() == null ? "" : role.getServerId());
            h5Params.put("servername", role.getServerName() == null ? "" : role.getServerName());
            h5Params.put("roleid", role.getRoleId() == null ? "" : role.getRoleId());
            h5Params.put("rolename", role.getRoleName() == null ? "" : role.getRoleName());
            h5Params.put("rolelevel", role.getRoleLevel() == null ? "" : role.getRoleLevel());
        }
        // These are written after the role, so when both exist the server and role keys come from
        // payInfo.
        if (payInfo != null) {
            h5Params.put("gamecno", payInfo.getOrderId() == null ? "" : payInfo.getOrderId());
            h5Params.put("productid", payInfo.getProductId() == null ? "" : payInfo.getProductId());
            h5Params.put("extradata", payInfo.getExtraData() == null ? "" : payInfo.getExtraData());
            h5Params.put("productname", payInfo.getProductName() == null ? "" : payInfo.getProductName());
            h5Params.put("serverid", payInfo.getServerId() == null ? "" : payInfo.getServerId());
            h5Params.put("servername", payInfo.getServerName() == null ? "" : payInfo.getServerName());
            h5Params.put("roleid", payInfo.getRoleId() == null ? "" : payInfo.getRoleId());
            h5Params.put("rolename", payInfo.getRoleName() == null ? "" : payInfo.getRoleName());
            h5Params.put("rolelevel", payInfo.getLevel() == null ? "" : payInfo.getLevel());
        }
        String fullScreen = SwAdIdUtil.getMetaData(SWApplication.context, "SW_FULL_SCREEN");
        // Only the exact lowercase "true" passes; "TRUE" or no value becomes "false", unlike
        // SW_REBATE_V2 above, which ignores case.
        if (!"true".equals(fullScreen)) {
            fullScreen = "false";
        }
        h5Params.put("fullScreen", fullScreen);
        h5Params.put("gamename", ResourceUtil.getStringByName(SWApplication.context, "app_name"));
        h5Params.put("sdkVersion", "v9.0");
        h5Params.put("osPlatform", "android");
        String platform = h5Params.get("platform");
        // platform, gameid and adid are filled only when absent or empty, so values supplied
        // through setH5Params take precedence.
        if (TextUtils.isEmpty(platform)) {
            h5Params.put("platform", SwAdIdUtil.getPlatform(SWApplication.context));
        }
        String gameIdStr = h5Params.get("gameid");
        if (TextUtils.isEmpty(gameIdStr)) {
            h5Params.put("gameid", SwAdIdUtil.getGameId(SWApplication.context));
        }
        String adIdStr = h5Params.get("adid");
        if (TextUtils.isEmpty(adIdStr)) {
            h5Params.put("adid", SwAdIdUtil.getAdId(SWApplication.context));
        }
        h5Params.put("swClipboardText", clipboardText);

        // Every value is a string, so numbers such as the screen size are serialized as JSON
        // strings.
        return new JSONObject(h5Params).toString();
    }

    /**
     * Needs payInfo to be non-null for its context. finalAttempt true marks the final attempt.
     */
    final void queryOrderStatus(String orderId, boolean finalAttempt) {
        // Each call sends a new request with its own OrderStatusCallback, which carries the order
        // id and attempt flag to the reply.
        RequestRunner.request(new OrderStatusRequest(payInfo.getContext(), orderId),
                new OrderStatusCallback(this, orderId, finalAttempt));
    }

    final void removeOrder(String orderId) {
        PayEntity payEntity = DatabaseManager.getInstance().getPayDao().findByOrderId(orderId);
        // Deletes the row only if it is found, so a call for an order already deleted does
        // nothing.
        if (payEntity != null) {
            Log.i("xqx-test", "deleteOrderFromDb: " + payEntity.toString());
            DatabaseManager.getInstance().getPayDao().delete(payEntity);
        }
    }

    public void setClipboardText(String text) {
        this.clipboardText = text;
    }

    public List<AdvParam> getAdvParams() {
        return advParams;
    }

    public void setAdvParams(List<AdvParam> advParams) {
        this.advParams = advParams;
    }

    public NetParamsReturnData getNetParams() {
        return netParams;
    }

    public void setNetParams(NetParamsReturnData netParams) {
        this.netParams = netParams;
    }

    public boolean isRebateActive() {
        return rebateActive;
    }

    public void setRebateActive(boolean rebateActive) {
        this.rebateActive = rebateActive;
    }

    public String getLastCheckServerId() {
        return lastCheckServerId;
    }

    public void setLastCheckServerId(String lastCheckServerId) {
        this.lastCheckServerId = lastCheckServerId;
    }
}
