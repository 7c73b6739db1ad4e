package com.u8.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.alrerix.clogic.out.SWApplication;
import com.alrerix.xiaomi.activation.ResourceUtil;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.activation.ToastUtil;
import com.alrerix.xiaomi.request.NetTestSupport;

import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sdkservice.SdkService;

/**
 * The game's side for the flow tests: the app from the manifest, the service stand-in on
 * 127.0.0.1, a game activity and the host stand-in, with fresh singletons for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginFlowBase {
    protected SdkService service;
    protected ActivityController<Activity> controller;
    protected Activity game;
    protected U8SDK host;

    @Before
    public void startGame() throws Exception {
        NetTestSupport.resetStatics();
        NetTestSupport.setStatic(U8SDK.class, "instance", null);
        NetTestSupport.setStatic(U8SuWanSDK.class, "instance", null);
        NetTestSupport.setStatic(ToastUtil.class, "lastShowTime", 0L);
        service = new SdkService();
        service.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        NetTestSupport.setMeta(game, "SW_SERVER_URL", service.url());
        host = U8SDK.getInstance();
    }

    /** The game's activity ends with the test, so no float ball or polling timer outlives it. */
    @After
    public void stopService() {
        host.onDestroy();
        service.stop();
    }

    /** The host starts the plug-in and forwards the activity's start; waits for the init answer. */
    protected void init() throws Exception {
        host.init(game, new SDKParams());
        host.onCreate();
        host.onStart();
        host.onResume();
        NetTestSupport.await(() -> SessionManager.getInstance().getInitData() != null);
    }

    /** Fills the login dialog the plug-in shows and submits it. */
    protected void loginWithDialog(String name, String password) throws Exception {
        host.login();
        submitLoginDialog(name, password);
    }

    /** Fills the showing login dialog and submits it; other requests' loading dialogs may be newer. */
    protected void submitLoginDialog(String name, String password) {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(ResourceUtil.getViewId(game, "sw_login_account")) != null) {
                dialog = shown;
            }
        }
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(ResourceUtil.getViewId(game, "sw_login_account"))).setText(name);
        ((EditText) dialog.findViewById(ResourceUtil.getViewId(game, "sw_login_password"))).setText(password);
        dialog.findViewById(ResourceUtil.getViewId(game, "sw_login_submit")).performClick();
    }

    protected boolean hasResult(String prefix) {
        for (String result : host.results) {
            if (result.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    protected boolean awaitResult(String prefix) throws Exception {
        return NetTestSupport.await(() -> hasResult(prefix));
    }

    protected SWApplication app() {
        return (SWApplication) game.getApplication();
    }
}
