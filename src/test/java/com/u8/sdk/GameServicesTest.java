/*
 * Tests the float ball, user centre, customer service, mini game and rewarded ad paths, reached
 * through SWApplication.sdkDispatcher and the host activity, using the setup and helpers of
 * PluginFlowBase. loggedIn runs init and a dialog login, then waits for onLoginResult. ball looks
 * for a FloatBallView among the views Robolectric's window manager holds for the game, so null
 * means the ball is not attached. Server answers are shaped beforehand through service setters,
 * and request counts on the service show which calls were made.
 */
package com.u8.sdk;

import static com.alrerix.xiaomi.request.NetTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.alrerix.clogic.in.sdknet.opengame.SWGameActivity;
import com.alrerix.clogic.out.IAdCallback;
import com.alrerix.clogic.out.SWApplication;
import com.alrerix.sdk.callback.SWCallback;
import com.alrerix.sdk.entity.SWError;
import com.alrerix.sdk.entity.SWRoleEntity;
import com.alrerix.xiaomi.activation.ResourceUtil;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.activation.ToastUtil;
import com.alrerix.xiaomi.floatball.FloatBallView;
import com.alrerix.xiaomi.request.NetTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The float ball, user centre, customer service, mini game and rewarded ads, as the game reaches
 * them.
 */
public class GameServicesTest extends PluginFlowBase {

    private void loggedIn(String name) throws Exception {
        init();
        loginWithDialog(name, "pw");
        assertTrue(awaitResult("onLoginResult"));
    }

    private FloatBallView ball() {
        // Scans every view added to the game's window manager. The first FloatBallView found is
        // returned, and null if there is none.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (view instanceof FloatBallView) {
                return (FloatBallView) view;
            }
        }
        return null;
    }

    @Test
    public void floatBallShowsWhileLoggedInAndResumed() throws Exception {
        init();
        assertNull(ball());
        loginWithDialog("b1", "pw");
        assertTrue(awaitResult("onLoginResult"));
        assertNotNull(ball());
        // Pause detaches the ball and resume attaches one again. Logout then detaches it.
        host.onPause();
        assertNull(ball());
        host.onResume();
        FloatBallView shown = ball();
        assertNotNull(shown);
        U8SuWanSDK.getInstance().logout(game);
        assertNull(ball());
        // A down and an up at one spot on the ball kept from before logout must produce the toast
        // asserted below.
        shown.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shown.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("账号已退出，请重新登录游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ballDraggedLeftSnapsWithoutOpeningThePanel() throws Exception {
        loggedIn("b5");
        FloatBallView shown = ball();
        // Moving from x=200 to x=60 before the up event is treated as a drag, not a tap. getUiUrl
        // staying null shows that no panel URL was set.
        shown.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        shown.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 100, 0));
        shown.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 100, 0));
        assertNull(SessionManager.getInstance().getUiUrl());
    }

    @Test
    public void noFloatBallWhenSwitchedOff() throws Exception {
        NetTestSupport.setMeta(game, "SW_SHOW_FLOAT_VIEW", "xfalse");
        loggedIn("b2");
        assertNull(ball());
    }

    @Test
    public void redPointShowsForGifts() throws Exception {
        // With a non-empty gift list the red point appears, and the coupon list is never
        // requested.
        service.setGiftList("[{\"id\":\"1\"}]");
        assertRedPoint("b3");
        assertTrue(service.requests("coupon", "list").isEmpty());
    }

    @Test
    public void redPointFallsThroughToTheQqGroup() throws Exception {
        // With no gifts, a group key on the service is enough to show the red point, and exactly
        // one questionnaire/info request is made.
        service.setQqGroupKey("k1");
        assertRedPoint("b4");
        assertEquals(1, service.requests("questionnaire", "info").size());
    }

    private void assertRedPoint(String name) throws Exception {
        loggedIn(name);
        View red = ball().findViewById(ResourceUtil.getViewId(game, "id_bok_float_view_red_point"));
        // The red point is set after network answers, so its visibility is awaited rather than
        // checked at once.
        assertTrue(await(() -> red.getVisibility() == View.VISIBLE));
    }

    @Test
    public void userCentreOpensThePanel() {
        // No dialog exists beforehand, so the dialog showing after openUserCenter is the panel. No
        // login is done first.
        assertNull(ShadowDialog.getLatestDialog());
        SWApplication.sdkDispatcher.openUserCenter(game);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customerServiceOpensTheQqGroup() throws Exception {
        service.setQqGroupKey("k1");
        SWApplication.sdkDispatcher.openCustomerService(game);
        final Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it took. getNextStartedActivity removes the
        // intent it returns, so a second call would not see it again.
        assertTrue(await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null));
        String url = started[0].getDataString();
        // The key k1 ends the URL percent-encoded, as k%3Dk1.
        assertTrue(url, url.startsWith("mqqopensdkapi://bizAgent/qm/qr?") && url.endsWith("k%3Dk1"));
    }

    @Test
    public void customerServiceToastsWhatIsMissing() throws Exception {
        assertServiceToast("暂无配置客服info信息");
        // The stand-in has neither info without a key nor a failing answer: a server answering as told.
        final String[] answer = {"{\"code\":0,\"data\":{\"info\":\"{}\"}}"};
        // The server listens on an ephemeral port and answers every path with whatever answer[0]
        // holds when the request arrives. Replacing answer[0] therefore changes the next reply.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes("utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/common/?";
        // Later requests go to this server. Code 0 with an empty info object must give the
        // missing-key toast, and a nonzero code must toast msg.
        NetTestSupport.setMeta(game, "SW_SERVER_URL", url);
        assertServiceToast("暂无配置QQ群key");
        answer[0] = "{\"code\":1,\"msg\":\"closed\"}";
        assertServiceToast("closed");
        server.stop(0);
    }

    private void assertServiceToast(String text) throws Exception {
        // ToastUtil.lastShowTime is set to 0 before each call, so the timing of the previous toast
        // plays no part in this check.
        NetTestSupport.setStatic(ToastUtil.class, "lastShowTime", 0L);
        SWApplication.sdkDispatcher.openCustomerService(game);
        assertTrue(text, await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void miniGameOpensOncePerLogin() throws Exception {
        service.setMiniGame("1", "1");
        loggedIn("m1");
        final int[] successes = new int[1];
        SWCallback<Bundle> callback = new SWCallback<Bundle>() {
            @Override public void onSuccess(Bundle data) { successes[0]++; }
            @Override public void onFail(SWError error) { }
        };
        SWRoleEntity role = new SWRoleEntity();
        // The first open must call onSuccess and start SWGameActivity.
        SWApplication.sdkDispatcher.openMiniGame(game, role, true, callback);
        assertTrue(await(() -> successes[0] == 1));
        assertGameStarted();
        // A second open within the same login sends no second minigame/info request. The 300 ms
        // sleep leaves time for such a request to appear.
        SWApplication.sdkDispatcher.openMiniGame(game, role, true, callback);
        Thread.sleep(300);
        assertEquals(1, service.requests("minigame", "info").size());

        // After results is cleared and a new login completes, the next open succeeds again, so the
        // once-only rule applies per login.
        host.results.clear();
        host.login();
        assertTrue(awaitResult("onLoginResult"));
        SWApplication.sdkDispatcher.openMiniGame(game, role, true, callback);
        assertTrue(await(() -> successes[0] == 2));
        assertGameStarted();
    }

    private void assertGameStarted() {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SWGameActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rewardedAdFailsWithoutAnAdModule() {
        final String[] failed = new String[1];
        SWApplication.sdkDispatcher.setAdCallback(new IAdCallback() {
            @Override public void onAdReward(String placementId) { }
            @Override public void onAdFail(String placementId, String errorMessage) { failed[0] = placementId; }
        });
        // With no ad module present, playAd reports onAdFail with the same placement id before it
        // returns, since no await is used.
        SWApplication.sdkDispatcher.playAd(game, "p1");
        assertEquals("p1", failed[0]);
    }
}
