/*
 * Drives SensorPollingHelper against a local SdkService. setUp resets the static singletons,
 * points the SW_SERVER_URL meta-data at the service and gets the helper. init stores an InitConfig
 * whose pollInterval the helper reads on startPolling. Each post is counted as a
 * message/logsTimePoint request seen by the service. tearDown stops polling before it stops the
 * service.
 */
package com.alrerix.xiaomi.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alrerix.sdk.entity.SWRoleEntity;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.init.InitConfig;
import com.alrerix.xiaomi.request.RequestRunner;
import com.alrerix.xiaomi.request.NetTestSupport;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkservice.SdkService;

@RunWith(RobolectricTestRunner.class)
public class SensorPollingHelperTest {

    private Activity activity;
    private SdkService service;
    private SensorPollingHelper helper;

    @Before
    public void setUp() throws Exception {
        // Clears the SessionManager and helper singletons so getInstance below cannot return an
        // instance left over from an earlier test.
        NetTestSupport.resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SdkService();
        service.start();
        NetTestSupport.setMeta(activity, "SW_SERVER_URL", service.url());
        helper = SensorPollingHelper.getInstance(activity);
    }

    @After
    public void tearDown() {
        helper.stopPolling();
        service.stop();
    }

    private void init(String pollInterval) {
        // Builds the config with the same Gson that RequestRunner uses, so the string interval is
        // read the way the request layer reads it.
        SessionManager.getInstance().setInitData(RequestRunner.gson.fromJson(
                "{\"pollInterval\":\"" + pollInterval + "\"}", InitConfig.class));
    }

    private int sent() {
        return service.requests("message", "logsTimePoint").size();
    }

    @Test
    public void eachTickSendsZeroAnglesAndTheSessionRoleUntilStopped() throws Exception {
        SWRoleEntity role = new SWRoleEntity();
        role.setRoleId("r1");
        role.setServerId("s1");
        SessionManager.getInstance().setRole(role);
        init("1");
        helper.startPolling();
        // With pollInterval "1", at least two posts must arrive before await gives up after 10 s.
        assertTrue(NetTestSupport.await(() -> sent() >= 2));
        // The first post must carry point online, sensorheading and sensorroll as "0", and roleid
        // from the role set in SessionManager.
        Map<String, String> params = service.requests("message", "logsTimePoint").get(0).params;
        assertEquals("online", params.get("point"));
        assertEquals("0", params.get("sensorheading"));
        assertEquals("0", params.get("sensorroll"));
        assertEquals("r1", params.get("roleid"));

        helper.stopPolling();
        // The first sleep lets a tick already in flight land before counting. The second sleep
        // gives any tick still scheduled time to show up as an extra request.
        Thread.sleep(300);
        int count = sent();
        Thread.sleep(1500);
        assertEquals(count, sent());
    }

    @Test
    public void zeroOrEmptyIntervalSendsNothing() throws Exception {
        // Both "0" and an empty interval are tried on the same helper, and neither may produce a
        // post within 1.2 s.
        init("0");
        helper.startPolling();
        init("");
        helper.startPolling();
        Thread.sleep(1200);
        assertEquals(0, sent());
    }
}
