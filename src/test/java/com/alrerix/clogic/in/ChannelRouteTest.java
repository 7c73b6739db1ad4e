/*
 * Runs the dispatcher against a local SdkService with a platform the built-in SDK does not serve,
 * and checks the order of calls recorded by a channel SDK registered by class name. Setup resets
 * shared statics, starts the service, points the activity's meta-data at it, registers the channel
 * and runs onCreate. The tests cover init before login, the calls that reach only the channel, the
 * role report that also reaches the service, and a class name that cannot be loaded.
 */
package com.alrerix.clogic.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alrerix.clogic.out.ICallback;
import com.alrerix.clogic.out.SWPay;
import com.alrerix.clogic.out.SWRole;
import com.alrerix.clogic.out.SWUser;
import com.alrerix.xiaomi.request.NetTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkservice.SdkService;

/**
 * A platform the built-in SDK does not serve: the channel SDK a module registers gets the calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelRouteTest {
    /**
     * Static because the dispatcher builds the channel from its class name, so the test can reach
     * the recorded calls only through shared state; it is cleared before each test.
     */
    static final List<String> calls = new ArrayList<>();

    /** A channel SDK as a channel module hands it in: it records each call and answers at once. */
    public static class RecordingChannel extends AlreRix {
        @Override
        public void onResume(Activity activity) {
            calls.add("channel onResume");
        }

        @Override
        public void init(Activity activity, ICallback<Void> callback) {
            calls.add("channel init");
            // Answering at once lets the dispatcher move on to the built-in init request.
            callback.onPositive(null);
        }

        @Override
        public void login(Activity activity, ICallback<SWUser> callback) {
            calls.add("channel login");
            callback.onPositive(new SWUser());
        }

        @Override
        public void sendRole(Activity activity, SWRole swRole) {
            calls.add("channel sendRole " + swRole.getReportType());
        }

        @Override
        public void pay(Activity activity, SWPay pay) {
            calls.add("channel pay");
        }

        @Override
        public void logout(Context context, ICallback<Void> callback) {
            // Never answers the callback, so no "logout success" or "logout failed" entry appears.
            calls.add("channel logout");
        }
    }

    private SdkService service;
    private Activity activity;
    private SdkDispatcher dispatcher;

    @Before
    public void channelPlatform() throws Exception {
        // Clears shared static state from earlier tests before anything else is built.
        NetTestSupport.resetStatics();
        calls.clear();
        service = new SdkService();
        service.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetTestSupport.setMeta(activity, "SW_SERVER_URL", service.url());
        NetTestSupport.setMeta(activity, "SW_PLATFORM", "xoppo");
        dispatcher = new SdkDispatcher(activity);
        dispatcher.registerPlatform("oppo", RecordingChannel.class.getName());
        dispatcher.onCreate(activity, null);
    }

    @After
    public void stopService() {
        service.stop();
    }

    private ICallback<Void> record(final String name) {
        return new ICallback<Void>() {
            @Override
            public void onPositive(Void response) {
                calls.add(name + " success");
            }

            @Override
            public void onNegative(Bundle bundle) {
                calls.add(name + " failed");
            }
        };
    }

    @Test
    public void channelInitRunsFirstAndLoginWaitsForIt() throws Exception {
        assertTrue(dispatcher.isChannelSdk);
        dispatcher.login(activity, new ICallback<SWUser>() {
            @Override
            public void onPositive(SWUser user) {
                calls.add("game login success");
            }

            @Override
            public void onNegative(Bundle bundle) {
            }
        });
        // A login made before init must not reach the channel yet; it is held until init
        // completes.
        assertTrue(calls.isEmpty());
        dispatcher.init(activity, record("game init"));
        // Only the channel's init has run synchronously; the game's init success waits for the
        // asynchronous built-in init.
        assertEquals("[channel init]", calls.toString());
        assertTrue(NetTestSupport.await(() -> calls.contains("game login success")));
        // The built-in SDK still sends exactly one init request on the channel route.
        assertEquals(1, service.requests("sdk", "init").size());
        assertEquals("[channel init, game init success, channel login, game login success]", calls.toString());
    }

    @Test
    public void lifecyclePayAndLogoutGoToTheChannelWhileRolesAlsoReachTheBuiltIn() throws Exception {
        dispatcher.onResume(activity);
        dispatcher.pay(activity, new SWPay());
        dispatcher.logout(activity, record("logout"));
        SWRole create = new SWRole();
        create.setReportType(1);
        dispatcher.sendRole(activity, create);
        SWRole scenario = new SWRole();
        scenario.setReportType(4);
        dispatcher.sendRole(activity, scenario);
        // All five calls reach the channel synchronously, in call order.
        assertEquals("[channel onResume, channel pay, channel logout, channel sendRole 1, channel sendRole 4]", calls.toString());
        // The built-in side also reports roles, and the test expects the single request at the
        // service to be the type-1 report.
        assertTrue(NetTestSupport.await(() -> service.requests("role", "report").size() == 1));
        assertEquals("1", service.requests("role", "report").get(0).params.get("reporttype"));
    }

    @Test
    public void unknownChannelClassLeavesNoChannelSdk() {
        dispatcher.registerPlatform("vivo", "com.example.Missing");
        // Registering a class that cannot be loaded leaves channelSdk null rather than throwing.
        assertEquals(null, dispatcher.channelSdk);
    }
}
