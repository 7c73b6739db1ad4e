/*
 * Runs init and login through the SDK host against the local service. Each test checks what the
 * game hears in host.results, what SessionManager and PrefsStore keep, and which requests the
 * service saw. The cases are one-time activation, quick login with a saved token and its fallback
 * to the dialog, login requested before init, init failure, an intro video that delays init, and
 * the permission notice on SDK 28. sdkInt holds the SDK_INT seen at construction, and the @After
 * method restores it after tests that change it. The helpers find shown dialogs, click notice
 * buttons, feed permission results and search U8SDK log lines by prefix.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.alrerix.clogic.in.task.SWVideoActivity;
import com.alrerix.clogic.out.ICallback;
import com.alrerix.clogic.out.SWApplication;
import com.alrerix.clogic.out.SWUser;
import com.alrerix.xiaomi.activation.Activator;
import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.activation.ResourceUtil;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.activation.SignUtil;
import com.alrerix.xiaomi.activation.SwAdIdUtil;
import com.alrerix.xiaomi.activation.ToastUtil;
import com.alrerix.xiaomi.dialog.OkCancelDialog;
import com.alrerix.xiaomi.init.InitConfig;
import com.alrerix.xiaomi.request.NetTestSupport;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Init and login through U8SuWanSDK against the service stand-in, and the branches they rest on.
 */
public class InitLoginTest extends PluginFlowBase {
    private final int sdkInt = Build.VERSION.SDK_INT;

    @After
    public void restoreSdkInt() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
    }

    @Test
    public void initTellsGameKeepsConfigAndActivates() throws Exception {
        service.setInitConfig("30", "0", "");
        init();
        // The game's init callback is the first entry in results, with an empty JSON body.
        assertEquals("onCallback(0, 1, {})", host.results.get(0));
        assertEquals("30", SessionManager.getInstance().getInitData().getPollInterval());
        // The test waits until Activator.getFlag matches SwAdIdUtil.getAdId. At that point exactly
        // one activate request must have reached the service.
        assertTrue(NetTestSupport.await(() -> SwAdIdUtil.getAdId(game).equals(Activator.getFlag(game))));
        assertEquals(1, service.requests("sdk", "activate").size());
    }

    @Test
    public void activationIsNotRepeatedOnSecondInit() throws Exception {
        init();
        NetTestSupport.await(() -> SwAdIdUtil.getAdId(game).equals(Activator.getFlag(game)));
        InitConfig first = SessionManager.getInstance().getInitData();
        // A second init replaces the stored InitConfig object, which is why the await compares it
        // by identity with the first. init is sent twice, but activate only once.
        init();
        assertTrue(NetTestSupport.await(() -> SessionManager.getInstance().getInitData() != first));
        assertEquals(2, service.requests("sdk", "init").size());
        assertEquals(1, service.requests("sdk", "activate").size());
    }

    @Test
    public void loginGivesGameUidAndTimeVsignToken() throws Exception {
        init();
        loginWithDialog("player1", "secret");
        assertTrue(awaitResult("onLoginResult"));
        SWUser user = SessionManager.getInstance().getUser();
        assertEquals("10001", user.getUserId());
        // vsign is sign(uid + time + salt). The game receives the uid and a token made of time,
        // then &&&&, then vsign, for example 10001 and t&&&&v.
        assertEquals(SignUtil.sign("10001" + user.getTime() + "YOUR_SIGN_SALT"), user.getVsign());
        assertEquals("onLoginResult(10001, " + user.getTime() + "&&&&" + user.getVsign() + ")", host.results.get(1));
        assertEquals("10001", PrefsStore.getUserId(game));
        assertEquals("player1", PrefsStore.getUsername(game));
        // SwFlashLoginName and SwFlashLoginToken hold the name and token that the next quick login
        // reuses.
        assertEquals("player1", PrefsStore.getString(game, "SwFlashLoginName"));
        assertEquals(user.getToken(), PrefsStore.getString(game, "SwFlashLoginToken"));
    }

    @Test
    public void secondLoginIsQuickWithSavedToken() throws Exception {
        init();
        loginWithDialog("player1", "secret");
        awaitResult("onLoginResult");
        String token = PrefsStore.getString(game, "SwFlashLoginToken");
        host.login();
        // results holds init, the first login and the quick login, so three entries. No second
        // login dialog is shown, and the second login request carries the token and no password.
        assertTrue(NetTestSupport.await(() -> host.results.size() == 3));
        assertEquals(1, loginDialogs());
        assertEquals(token, service.requests("user", "login").get(1).params.get("token"));
        assertNull(service.requests("user", "login").get(1).params.get("password"));
    }

    @Test
    public void loginDialogRefusesEmptyFieldAndWrongPassword() throws Exception {
        init();
        loginWithDialog("player1", "secret");
        awaitResult("onLoginResult");
        // Clearing the saved token makes the next login go through the dialog.
        PrefsStore.putString(game, "SwFlashLoginToken", "");
        loginWithDialog("player1", "");
        // An empty password is refused in the dialog with a toast before any request is made, so
        // the login count stays at 1.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, service.requests("user", "login").size());

        NetTestSupport.setStatic(ToastUtil.class, "lastShowTime", 0L);
        submitLoginDialog("player1", "wrong");
        // A wrong password logs the server's message and toasts it. The game hears nothing new, so
        // results stays at 2.
        assertTrue(NetTestSupport.await(() -> logged("[SuWanSDK][login] fail: errMsg = wrong password or token")));
        assertEquals("wrong password or token", ShadowToast.getTextOfLatestToast());
        assertEquals(2, host.results.size());

        // The same dialog can then be submitted again, and the login succeeds.
        submitLoginDialog("player1", "secret");
        assertTrue(NetTestSupport.await(() -> host.results.size() == 3));
        assertTrue(host.results.get(2).startsWith("onLoginResult(10001, "));
    }

    @Test
    public void refusedSavedTokenFallsBackToDialogLogin() throws Exception {
        init();
        loginWithDialog("player1", "secret");
        awaitResult("onLoginResult");
        // A saved token that the server refuses logs the failure and leaves a dialog login
        // possible. That login then succeeds and stores the new token.
        PrefsStore.putString(game, "SwFlashLoginToken", "stale");
        host.login();
        assertTrue(NetTestSupport.await(() -> logged("[SuWanSDK][login] fail: errMsg = wrong password or token")));
        submitLoginDialog("player1", "secret");
        assertTrue(NetTestSupport.await(() -> host.results.size() == 3));
        assertTrue(host.results.get(2).startsWith("onLoginResult(10001, "));
        assertEquals(SessionManager.getInstance().getUser().getToken(), PrefsStore.getString(game, "SwFlashLoginToken"));
    }

    @Test
    public void loginBeforeInitWaitsForInit() throws Exception {
        // Login is asked for right after host.init without waiting. No dialog appears until init
        // has finished, and only then does the dialog show and InitConfig get set.
        host.init(game, new SDKParams());
        host.onCreate();
        host.login();
        assertEquals(0, loginDialogs());
        assertTrue(NetTestSupport.await(() -> loginDialogs() == 1));
        assertNotNull(SessionManager.getInstance().getInitData());
    }

    @Test
    public void initErrorFailsCallbackButGameHearsInit() throws Exception {
        // With the service stopped, the game still gets its init callback at once. init then logs
        // failure, and no InitConfig is stored.
        service.stop();
        host.init(game, new SDKParams());
        assertEquals("onCallback(0, 1, {})", host.results.get(0));
        assertTrue(NetTestSupport.await(() -> logged("[SuWanSDK][init]: fail!")));
        assertNull(SessionManager.getInstance().getInitData());
    }

    @Test
    public void videoIsShownBeforeInitCompletes() throws Exception {
        // With SW_VIDEO_PATH set, init first starts SWVideoActivity for a result with request code
        // 1028. Success is logged only after onActivityResult arrives with that code.
        NetTestSupport.setMeta(game, "SW_VIDEO_PATH", "file:///intro.mp4");
        init();
        ShadowActivity.IntentForResult video = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(SWVideoActivity.class.getName(), video.intent.getComponent().getClassName());
        assertEquals(1028, video.requestCode);
        assertFalse(logged("[SuWanSDK][init]: success!"));
        SWApplication.sdkDispatcher.onActivityResult(1028, Activity.RESULT_OK, null);
        assertTrue(logged("[SuWanSDK][init]: success!"));
    }

    @Test
    public void permissionNoticeOkAsksPhoneThenStorage() throws Exception {
        // On SDK 28 a permission notice comes first. OK requests READ_PHONE_STATE and then
        // WRITE_EXTERNAL_STORAGE, and init is sent only after both results have arrived.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        host.init(game, new SDKParams());
        clickNotice("sw_dialog_ok");
        assertEquals(Manifest.permission.READ_PHONE_STATE, lastRequested());
        permissionResult(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, lastRequested());
        assertTrue(service.requests("sdk", "init").isEmpty());
        permissionResult(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        assertTrue(NetTestSupport.await(() -> SessionManager.getInstance().getInitData() != null));
    }

    @Test
    public void permissionNoticeCancelSendsNothingAndPhoneDenialIsStored() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        host.init(game, new SDKParams());
        // Cancel requests no permission and sends no init. The 200 ms sleep gives any stray
        // request time to show.
        clickNotice("sw_dialog_cancel");
        Thread.sleep(200);
        assertTrue(service.requests("sdk", "init").isEmpty() && shadowOf(game).getLastRequestedPermission() == null);

        // A second init shows a new notice. Denying phone state is recorded, as
        // PrefsStore.isImeiDisabled shows, and init still goes ahead.
        host.init(game, new SDKParams());
        clickNotice("sw_dialog_ok");
        permissionResult(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        assertTrue(PrefsStore.isImeiDisabled(game));
        assertTrue(NetTestSupport.await(() -> SessionManager.getInstance().getInitData() != null));
    }

    @Test
    public void permissionNoticeCanBeSwitchedOff() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // needRequirePermission starts as true on SDK 28. Once it is switched off, init shows no
        // notice.
        assertTrue(SWApplication.sdkDispatcher.needRequirePermission());
        SWApplication.sdkDispatcher.setNeedRequirePermission(false);
        assertFalse(SWApplication.sdkDispatcher.needRequirePermission());
        init();
        assertNull(notice());
    }

    @Test
    public void h5InitDeliversInitAnswer() throws Exception {
        // h5Init passes the raw init answer to onPositive under data, so the configured
        // pollInterval "60" appears in that JSON string.
        service.setInitConfig("60", "1", "");
        final Bundle[] got = new Bundle[1];
        SWApplication.sdkDispatcher.h5Init(game, new ICallback<Bundle>() {
            @Override
            public void onPositive(Bundle bundle) {
                got[0] = bundle;
            }

            @Override
            public void onNegative(Bundle bundle) {
            }
        });
        assertTrue(NetTestSupport.await(() -> got[0] != null));
        assertTrue(got[0].getString("data").contains("\"pollInterval\":\"60\""));
    }

    private int loginDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A login dialog is recognised by its sw_login_account view. getShownDialogs also
            // keeps dialogs already dismissed, so this counts every login dialog shown during the
            // test.
            if (dialog.findViewById(ResourceUtil.getViewId(game, "sw_login_account")) != null) {
                count++;
            }
        }
        return count;
    }

    /** The latest permission notice shown, or null. */
    private Dialog notice() {
        Dialog notice = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Each OkCancelDialog found replaces the earlier pick, so the last one shown is
            // returned. null is returned if none was shown.
            notice = dialog instanceof OkCancelDialog ? dialog : notice;
        }
        return notice;
    }

    private void clickNotice(String button) {
        notice().findViewById(ResourceUtil.getViewId(game, button)).performClick();
    }

    private String lastRequested() {
        // Only the first permission of the most recent request is read.
        return shadowOf(game).getLastRequestedPermission().requestedPermissions[0];
    }

    private void permissionResult(String permission, int result) {
        // Feeds a single permission result with request code 10 to the dispatcher, in place of the
        // system's reply.
        SWApplication.sdkDispatcher.onRequestPermissionsResult(10, new String[]{permission}, new int[]{result});
    }

    private static boolean logged(String text) {
        // Lines tagged U8SDK are matched by prefix, so any detail after the given text does not
        // matter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("U8SDK")) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
