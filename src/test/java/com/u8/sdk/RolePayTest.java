package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.alrerix.clogic.in.helper.marketad.CommonAdApi;
import com.alrerix.clogic.in.helper.plugin.cps.SWEmptyCpsSdkImp;
import com.alrerix.clogic.in.helper.room.DatabaseManager;
import com.alrerix.clogic.in.helper.room.PayDao;
import com.alrerix.clogic.out.ICallback;
import com.alrerix.clogic.out.SWApplication;
import com.alrerix.clogic.out.SWPay;
import com.alrerix.sdk.entity.SWRoleEntity;
import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.giftbag.GiftBagRequest;
import com.alrerix.xiaomi.request.RequestRunner;
import com.alrerix.xiaomi.request.NetTestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import sdkservice.SdkService;

/**
 * Role reports, pay and order polling from the plug-in to the service stand-in, with a recording
 * CPS plug-in and attribution module.
 */
public class RolePayTest extends PluginFlowBase {

    /** The CPS plug-in named by SW_CPS_SDK; the loader caches instances, so calls go to a static list. */
    public static class RecordingCps extends SWEmptyCpsSdkImp {
        /**
         * Each entry is a verb plus the role level, or the order id and price, so tests compare
         * exact strings such as "create 10" or "order <id> 6.00"; cleared at the start of every
         * test in startPlugin.
         */
        static final List<String> calls = new ArrayList<>();

        public void sendRoleCreateData(Activity a, SWRoleEntity role) { calls.add("create " + role.getRoleLevel()); }

        public void sendRoleLoginData(Activity a, SWRoleEntity role) { calls.add("login " + role.getRoleLevel()); }

        public void sendRoleLevelUpdateData(Activity a, SWRoleEntity role) { calls.add("level " + role.getRoleLevel()); }

        public void createOrder(Context c, SWPay pay, String id, String price, String t) { calls.add("order " + id + " " + price); }

        public void pay(Context c, SWPay pay, String id, String price, String t) { calls.add("paid " + id + " " + price); }
    }

    /**
     * Money strings the attribution module's reportPurchase receives; a fresh list for each test,
     * since JUnit makes a new test instance each time.
     */
    private final List<String> purchases = new ArrayList<>();

    @Before
    public void startPlugin() throws Exception {
        RecordingCps.calls.clear();
        NetTestSupport.setMeta(game, "SW_CPS_SDK", RecordingCps.class.getName());
        // Installed before init() and before any login; its init does nothing, and only
        // reportPurchase is observed.
        SWApplication.commonAdApi = new CommonAdApi() {
            public void init(Context context) {
            }

            public void reportPurchase(String money) {
                purchases.add(money);
            }
        };
        init();
    }

    @After
    public void dropAdApi() {
        // The field is static, so without this the recording API would stay installed for later
        // test classes.
        SWApplication.commonAdApi = null;
    }

    @Test
    public void roleReportsReachServiceSessionAndCps() throws Exception {
        login();
        submit(2, "10", 1);  // scenario 5 skips the built-in SDK; role creation is sent
        submit(1, "10", 1);  // scenario 4: nothing for the built-in SDK
        submit(3, "10", 2);
        submit(4, "11", 3);
        // The four submits trace as type 2 to reporttype "1", type 1 to no report, type 3 to "2"
        // and type 4 to "3"; the CPS plug-in likewise hears create, login and level update, each
        // with the level that submit carried.
        List<SdkService.Received> sent = service.requests("role", "report");
        assertEquals(Arrays.asList("1", "2", "3"), sent.stream().map(r -> r.params.get("reporttype")).collect(Collectors.toList()));
        // The user id is the 10001 that the login answer gave and login() waited for.
        assertEquals("10001", sent.get(0).params.get("userid"));
        assertEquals(Arrays.asList("create 10", "login 10", "level 11"), RecordingCps.calls);
        // The session keeps the latest role, so the level-up to "11" replaces the "10" of the
        // earlier submits.
        assertEquals("11", SessionManager.getInstance().getRole().getRoleLevel());
        // Role info is stored per user id as JSON text, so the check looks for the level key in
        // it.
        assertTrue(PrefsStore.getRoleInfo(game, "10001").contains("\"level\":\"11\""));

        // The float ball asked for gifts at login, before any role; a later request carries it.
        List<SdkService.Received> gifts = service.requests("gift", "list");
        // Sends one more gift-list request directly; both callbacks are empty because only the
        // parameters the service receives are checked.
        RequestRunner.request(new GiftBagRequest(game), new ICallback<String>() {
            public void onPositive(String response) {
            }

            public void onNegative(Bundle bundle) {
            }
        }, false);
        // gifts is a snapshot of the earlier gift requests, so the wait ends once one request
        // beyond it arrives.
        assertTrue(NetTestSupport.await(() -> service.requests("gift", "list").size() > gifts.size()));
        // Index gifts.size() is the first request after the snapshot, the one sent above, which
        // now carries role r1 at level 11.
        Map<String, String> gift = service.requests("gift", "list").get(gifts.size()).params;
        assertEquals("r1", gift.get("roleid"));
        assertEquals("11", gift.get("rolelevel"));
    }

    @Test
    public void paidOrderIsPolledHookedReportedAndCalledBack() throws Exception {
        NetTestSupport.setMeta(game, "SW_ADSDK_NAME", "xSWTouTiaoActionSDK");
        login();
        String orderId = pay("6.00");
        // gamecno carries the game's own order id from params().
        Map<String, String> sent = service.requests("order", "create").get(0).params;
        assertEquals("game-order-1", sent.get("gamecno"));
        assertEquals("6.00", dao().findByOrderId(orderId).getPrice());
        // The CPS createOrder hook runs when the order is made, before the service has marked it
        // paid.
        assertEquals(Arrays.asList("order " + orderId + " 6.00"), RecordingCps.calls);
        Intent cashier = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cashier.getAction());
        // The cashier URL is the service URL with "/common/?" replaced by "/pay/?orderid=" and the
        // stored id appended, so ".../common/?" becomes ".../pay/?orderid=" followed by the id.
        assertEquals(service.url().replace("/common/?", "/pay/?orderid=") + orderId, cashier.getDataString());

        service.markPaid(orderId, 10);
        // Advancing the main looper 31 seconds reaches the first status check after the pay.
        looper().idleFor(Duration.ofSeconds(31));
        assertTrue(awaitResult("onCallback(4, 10"));
        // 11 is the code the refused order in refusedOrderFailsThePay yields, so a paid order must
        // not produce it.
        assertFalse(hasResult("onCallback(4, 11"));
        assertEquals(orderId, service.requests("order", "status").get(0).params.get("orderid"));
        // A confirmed order is deleted from the pay table.
        assertNull(dao().findByOrderId(orderId));
        // Index 1 because index 0 is the createOrder entry from the pay itself.
        assertEquals("paid " + orderId + " 6.00", RecordingCps.calls.get(1));
        // At the pay callback the purchase is not yet reported; another 10 seconds of looper time
        // delivers it, with "6.00" passed on as "6".
        assertTrue(purchases.isEmpty());
        looper().idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("6"), purchases);
    }

    @Test
    public void refusedOrderFailsThePay() throws Exception {
        login();
        // The money "0" gives a refused order: the create request reaches the service once, but
        // nothing is stored and the CPS plug-in hears nothing.
        U8SuWanSDK.getInstance().pay(game, params("0"));
        assertTrue(awaitResult("onCallback(4, 11"));
        assertEquals(1, service.requests("order", "create").size());
        assertTrue(dao().findAll().isEmpty());
        assertTrue(RecordingCps.calls.isEmpty());
    }

    @Test
    public void unpaidOrderIsCheckedOnceMoreThenDropped() throws Exception {
        login();
        String orderId = pay("6");
        // Passes the first status check; the service was never told this order is paid.
        looper().idleFor(Duration.ofSeconds(31));
        // The unpaid answer schedules the last check five minutes on.
        assertTrue(NetTestSupport.await(() -> looper().getLastScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 299000));
        // 299000 ms is the five minutes (300000 ms) less a second of slack; so far only the first
        // check has run and the order stays stored.
        assertEquals(1, service.requests("order", "status").size());
        assertNotNull(dao().findByOrderId(orderId));

        // Five more minutes run the last check; an order still unpaid then is deleted with no pay
        // callback, no CPS pay entry and no purchase report.
        looper().idleFor(Duration.ofMinutes(5));
        assertTrue(NetTestSupport.await(() -> dao().findByOrderId(orderId) == null));
        assertEquals(2, service.requests("order", "status").size());
        assertFalse(hasResult("onCallback(4"));
        // The single entry is the createOrder call made by pay().
        assertEquals(1, RecordingCps.calls.size());
        assertTrue(purchases.isEmpty());
    }

    @Test
    public void logoutBeforeTheStatusDropsOrderWithoutCallback() throws Exception {
        login();
        String orderId = pay("6");
        // Marked paid before the logout, so the order dropped below goes because of the logout,
        // not because of an unpaid answer.
        service.markPaid(orderId, 0);
        U8SuWanSDK.getInstance().logout(game);
        // Code 3 with 8 is the logout notice the host receives.
        assertTrue(hasResult("onCallback(3, 8"));

        looper().idleFor(Duration.ofSeconds(31));
        // Once the poll time has passed the order is removed with no code 4 callback, though the
        // service holds it as paid.
        assertTrue(NetTestSupport.await(() -> dao().findByOrderId(orderId) == null));
        assertFalse(hasResult("onCallback(4"));
    }

    private void login() throws Exception {
        loginWithDialog("player1", "secret");
        assertTrue(awaitResult("onLoginResult(10001"));
    }

    /**
     * reports is the running total of role report requests expected after this call, not this
     * call's own count, so a type that sends nothing repeats the previous total.
     */
    private void submit(int type, String level, int reports) throws Exception {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setServerID("s1");
        data.setServerName("Server 1");
        data.setRoleID("r1");
        data.setRoleName("Hero");
        data.setRoleLevel(level);
        U8SuWanSDK.getInstance().submitExtendData(game, data);
        assertTrue(NetTestSupport.await(() -> service.requests("role", "report").size() == reports));
    }

    /** Pays and waits for the stored order; returns its id. */
    private String pay(String money) throws Exception {
        // Each test here pays at most once, so the first stored order is the one this call made.
        U8SuWanSDK.getInstance().pay(game, params(money));
        assertTrue(NetTestSupport.await(() -> !dao().findAll().isEmpty()));
        return dao().findAll().get(0).getOrderId();
    }

    private static PayParams params(String money) {
        PayParams pay = new PayParams();
        pay.setTdProductId("p1");
        pay.setProductName("60 gems");
        // The money goes in as the currency field, which is what the order stores as its price
        // ("6.00" in the paid test).
        pay.setCurrency(money);
        pay.setOrderID("game-order-1");
        pay.setServerId("s1");
        pay.setRoleId("r1");
        pay.setRoleName("Hero");
        pay.setRoleLevel(10);
        return pay;
    }

    private static PayDao dao() {
        return DatabaseManager.getInstance().getPayDao();
    }

    private static ShadowLooper looper() {
        // Pay polling is scheduled on the main looper, so idleFor on this shadow moves its clock
        // forward and runs the checks that come due.
        return shadowOf(Looper.getMainLooper());
    }
}
