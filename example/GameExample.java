/*
 * Drives one full SDK session under Robolectric, acting as the game: init, login through the
 * dialog, role report, pay, logout and exit, all through the U8 entry points. Each step starts
 * only after the previous one has a visible effect. That effect is the service having recorded a
 * request, the pay table having rows, a session field being set, or a matching string in
 * host.results. The printed field is a cursor into host.results, so every result the game receives
 * is printed once, in arrival order.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.alrerix.clogic.in.helper.room.DatabaseManager;
import com.alrerix.clogic.in.helper.room.PayEntity;
import com.alrerix.xiaomi.activation.ResourceUtil;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.request.NetTestSupport;
import com.u8.sdk.PayParams;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.U8SuWanSDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Pay;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkservice.SdkService;

/**
 * The start: plays the host framework's and the game's part. Robolectric starts the app from the
 * manifest; the SDK service stand-in runs on 127.0.0.1 and the SW_SERVER_URL meta-data points the
 * SDK at it. The game then inits, logs in, reports its role, pays, logs out and asks to exit,
 * and each result the game receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * The U8SDK singleton; its results list holds every result string delivered to the game and is
     * read by awaitResult and printNew.
     */
    private final U8SDK host = U8SDK.getInstance();
    /**
     * Index of the first entry in host.results not yet printed; only printNew advances it.
     */
    private int printed;

    @Test
    public void play() throws Exception {
        SdkService service = new SdkService();
        service.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Written before host.init, so the SDK's first request already goes to the local service.
        NetTestSupport.setMeta(game, "SW_SERVER_URL", service.url());

        host.init(game, new SDKParams());
        host.onCreate();
        host.onStart();
        host.onResume();
        // AlreRix.startInit sets the session's init data only when the init request succeeds, so a
        // non-null value means init finished successfully.
        NetTestSupport.await(() -> SessionManager.getInstance().getInitData() != null);
        printNew();
        // AlreRix calls Activator.activate right after storing the init data, so a recorded
        // sdk/activate request shows activation happened.
        System.out.println("game: init done, device activated: " + !service.requests("sdk", "activate").isEmpty());

        host.login();
        // With no saved quick-login name and token, AlreRix.login shows its own dialog, and the
        // shadow's latest dialog is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceUtil.getViewId(game, "sw_login_account"))).setText("player1");
        ((EditText) dialog.findViewById(ResourceUtil.getViewId(game, "sw_login_password"))).setText("secret");
        // The click runs the submit listener, which needs both fields non-empty, dismisses the
        // dialog and sends the login request.
        dialog.findViewById(ResourceUtil.getViewId(game, "sw_login_submit")).performClick();
        awaitResult("onLoginResult");

        UserExtraData role = new UserExtraData();
        role.setDataType(3);
        role.setServerID("s1");
        role.setServerName("Server 1");
        role.setRoleID("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("10");
        U8SuWanSDK.getInstance().submitExtendData(game, role);
        // The role request's result is only logged inside the SDK, so the service's recorded
        // role/report request is the only sign it was sent.
        NetTestSupport.await(() -> !service.requests("role", "report").isEmpty());
        System.out.println("game: role login reported");

        PayParams pay = new PayParams();
        pay.setTdProductId("p1");
        pay.setProductName("60 gems");
        pay.setCurrency("6");
        pay.setOrderID("game-order-1");
        pay.setServerId("s1");
        pay.setRoleId("r1");
        pay.setRoleName("Hero");
        pay.setRoleLevel(10);
        U8Pay.getInstance().pay(pay);
        // AlreRix.pay inserts a row only when the order response carries a non-empty orderId, so a
        // non-empty table means the order was created.
        NetTestSupport.await(() -> !DatabaseManager.getInstance().getPayDao().findAll().isEmpty());
        List<PayEntity> orders = DatabaseManager.getInstance().getPayDao().findAll();
        String orderId = orders.get(0).getOrderId();
        System.out.println("game: order " + orderId + " created, price " + orders.get(0).getPrice());
        service.markPaid(orderId, 0);
        // Advances the main looper's clock by 31 seconds so delayed tasks posted there, such as
        // the order polling, can run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        awaitResult("onCallback(4, 10");
        // Printed as true once the order's row is gone from the pay table, that is, when
        // findByOrderId returns null.
        System.out.println("game: order " + orderId + " status paid: "
                + (DatabaseManager.getInstance().getPayDao().findByOrderId(orderId) == null));

        U8SuWanSDK.getInstance().logout(game);
        // AlreRix.logout calls the given callback at once, with no request, so this result arrives
        // without network work.
        awaitResult("onCallback(3, 8");

        U8SuWanSDK.getInstance().exit(game);
        // Only checks that the confirm dialog is showing; it is never clicked, so the exit path
        // that ends the process is not run.
        System.out.println("game: exit dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        service.stop();
    }

    /**
     * Each poll first prints new results, then scans the whole list, including results seen
     * before, so an earlier result with the same prefix also ends the wait.
     */
    private void awaitResult(String prefix) throws Exception {
        NetTestSupport.await(() -> {
            printNew();
            for (String result : host.results) {
                if (result.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Prints host.results from the cursor to the current end, so results added between polls are
     * printed on the next call.
     */
    private void printNew() {
        while (printed < host.results.size()) {
            System.out.println("game received: " + host.results.get(printed++));
        }
    }
}
