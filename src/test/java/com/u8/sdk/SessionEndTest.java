package com.u8.sdk;

import static com.alrerix.xiaomi.request.NetTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alrerix.cbase.SWOutSdk;
import com.alrerix.clogic.in.helper.plugin.cps.SWEmptyCpsSdkImp;
import com.alrerix.clogic.out.ICallback;
import com.alrerix.clogic.out.SWApplication;
import com.alrerix.xiaomi.activation.PermissionUtil;
import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.activation.ResourceUtil;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.dialog.OkCancelDialog;
import com.alrerix.xiaomi.request.NetTestSupport;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logout, exit, the host's lifecycle and real-name info, as the game reaches them.
 */
public class SessionEndTest extends PluginFlowBase {

    /** Named by SW_CPS_SDK; the loader keeps one instance per class name. */
    public static class RecordingCps extends SWEmptyCpsSdkImp {
        /**
         * Cleared only in the lifecycle test, the one test that registers this class.
         */
        static final StringBuilder calls = new StringBuilder();

        @Override public void init(Activity a) { calls.append("init "); }
        @Override public void onCreate(Activity a, Bundle b) { calls.append("create "); }
        @Override public void onStart(Activity a) { calls.append("start "); }
        @Override public void onResume(Activity a) { calls.append("resume "); }
        @Override public void onPause(Activity a) { calls.append("pause "); }
        @Override public void onStop(Activity a) { calls.append("stop "); }
        @Override public void onRestart(Activity a) { calls.append("restart "); }
        /**
         * Destroy and permission entries put their space first while the others put it last, so
         * the log reads "restart result7 perm10 destroy" with single spaces.
         */
        @Override public void onDestroy(Activity a) { calls.append(" destroy"); }
        @Override public void onActivityResult(int code, int result, Intent i) { calls.append("result" + code); }
        @Override public void onRequestPermissionsResult(int c, String[] p, int[] r) { calls.append(" perm" + c); }
    }

    @Test
    public void logoutClearsTheSessionAndTellsTheGameOnce() throws Exception {
        init();
        loginWithDialog("p1", "pw");
        assertTrue(awaitResult("onLoginResult"));
        UserExtraData role = new UserExtraData();
        // Only the data type is set; a type 3 submit is enough for the session to hold a role.
        role.setDataType(3);
        U8SuWanSDK.getInstance().submitExtendData(game, role);
        SessionManager session = SessionManager.getInstance();
        assertNotNull(session.getRole());
        // A login through the dialog saves the account name for quick login.
        assertEquals("p1", PrefsStore.getString(game, "SwFlashLoginName"));

        U8SuWanSDK.getInstance().logout(game);
        // The second logout, with nobody logged in, must add no second notice.
        U8SuWanSDK.getInstance().logout(game);
        assertEquals(1, Collections.frequency(host.results, "onCallback(3, 8, {})"));
        assertNull(session.getUser());
        assertNull(session.getRole());
        assertFalse(session.isAdultSet());
        // Logout blanks both quick-login prefs to "" instead of leaving the old account.
        assertEquals("", PrefsStore.getString(game, "SwFlashLoginName"));
        assertEquals("", PrefsStore.getString(game, "SwFlashLoginToken"));

        // With the saved name cleared, login shows the account dialog again.
        host.login();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(ResourceUtil.getViewId(game, "sw_login_account")));
    }

    @Test
    public void exitAndTheBackKeyAskFirst() throws Exception {
        init();
        assertTrue(SWOutSdk.getInstance().hasExitGameDialog(game));
        U8SuWanSDK.getInstance().exit(game);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof OkCancelDialog && ask.isShowing());
        ask.findViewById(ResourceUtil.getViewId(game, "sw_dialog_cancel")).performClick();
        assertFalse(ask.isShowing());

        // The back key is consumed (true) and opens another confirm dialog.
        assertTrue(host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof OkCancelDialog && again.isShowing());

        // getValue answers with strings: "true" for the exit dialog key and null for a key it does
        // not serve.
        assertEquals("true", U8SuWanSDK.getInstance().getValue(game, "has_show_exit_dialog"));
        assertNull(U8SuWanSDK.getInstance().getValue(game, "channel"));
    }

    @Test
    public void hostLifecycleReachesTheCpsPluginAndPermissionUtil() throws Exception {
        // The class is named before init() so the CPS plug-in is loaded in time to hear init.
        NetTestSupport.setMeta(game, "SW_CPS_SDK", RecordingCps.class.getName());
        RecordingCps.calls.setLength(0);
        final boolean[] granted = new boolean[1];
        // Requested before init; the grant arrives only through the host's forwarded result
        // further down.
        PermissionUtil.requestPermission(game, "android.permission.CAMERA", new PermissionUtil.PermissionCallback() {
            @Override public void onPermissionGranted() { granted[0] = true; }
            @Override public void onPermissionDenied() { }
        });
        init();
        host.onPause();
        host.onStop();
        host.onRestart();
        host.onActivityResult(7, Activity.RESULT_OK, null);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, so PermissionUtil reports the
        // grant; the same call reaches the CPS plug-in as perm10.
        host.onRequestPermissionsResult(10, new String[]{"android.permission.CAMERA"}, new int[]{0});
        host.onDestroy();
        // The log follows the order of the host calls; the base class's second onDestroy in @After
        // runs only after this check.
        assertEquals("init create start resume pause stop restart result7 perm10 destroy",
                RecordingCps.calls.toString());
        assertTrue(granted[0]);
    }

    @Test
    public void pollingRunsOnResumeOnlyWhileLoggedInAndStopsOnStop() throws Exception {
        // Set before init() so the init answer carries this config.
        service.setInitConfig("1", "0", "");
        init();
        host.onResume();
        // Resuming before any login starts no polling, even after half a second.
        assertEquals(0, pollsAfter(500));
        loginWithDialog("p2", "pw");
        // Login starts polling without a further resume.
        assertTrue(await(() -> pollsAfter(0) > 0));

        host.onStop();
        // 300 ms lets a poll already under way land; after that the count must not grow over 1.5
        // s.
        int stopped = pollsAfter(300);
        assertEquals(stopped, pollsAfter(1500));
        host.onResume();
        // Resuming while logged in restarts polling.
        assertTrue(await(() -> pollsAfter(0) > stopped));

        U8SuWanSDK.getInstance().logout(game);
        host.onStop();
        int loggedOut = pollsAfter(300);
        host.onResume();
        // After logout, resume starts nothing, so the count stays at its value from 300 ms after
        // the stop.
        assertEquals(loggedOut, pollsAfter(1500));
    }

    private int pollsAfter(long millis) throws InterruptedException {
        // Sleeps wall-clock time, not looper time, then returns the total of poll requests since
        // the test began, so callers compare totals.
        Thread.sleep(millis);
        return service.requests("message", "logsTimePoint").size();
    }

    @Test
    public void realNameInfoIsTheLoginsAdultState() throws Exception {
        init();
        // Index 0 holds the last positive answer and index 1 the last negative one.
        final Bundle[] heard = new Bundle[2];
        ICallback<Bundle> callback = new ICallback<Bundle>() {
            @Override public void onPositive(Bundle bundle) { heard[0] = bundle; }
            @Override public void onNegative(Bundle bundle) { heard[1] = bundle; }
        };
        SWApplication.sdkDispatcher.getRealNameInfo(game, callback);
        // Before any login the answer is negative, with the not-logged-in message.
        assertEquals("未登录", heard[1].getString("errorMessage"));

        // Set before login so the login answer says not adult.
        service.setAdult(false);
        loginWithDialog("p3", "pw");
        assertTrue(awaitResult("onLoginResult"));
        SWApplication.sdkDispatcher.getRealNameInfo(game, callback);
        // After the login the answer is positive: real-named but not adult.
        assertTrue(heard[0].getBoolean("isRealName"));
        assertFalse(heard[0].getBoolean("isAdult"));
    }
}
