/*
 * Exercises the request layer against a local SdkService. It covers the LoginRequest body and its
 * sign, the loading dialog, negative answers for a bad sign and for an unreachable server, role
 * fields added from cached prefs, and the lenient number and boolean reading of
 * RequestRunner.gson. send hands a request to RequestRunner.request with an Answer and drains the
 * main looper until either callback has fired. setUp resets the statics and points SW_SERVER_URL
 * at the service for each test.
 */
package com.alrerix.xiaomi.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;

import com.alrerix.clogic.out.ICallback;
import com.alrerix.xiaomi.activation.PasswordUtil;
import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.activation.SignUtil;
import com.alrerix.xiaomi.giftbag.GiftBagRequest;
import com.alrerix.xiaomi.login.LoginRequest;
import com.alrerix.xiaomi.params.ActivateParams;

import java.math.BigDecimal;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdkservice.SdkService;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private Application app;
    private Activity activity;
    private SdkService service;

    /** Keeps one answer of RequestRunner. */
    static class Answer implements ICallback<String> {
        /**
         * volatile so that a write made by a callback on any thread is seen by the await
         * condition.
         */
        volatile String data;
        volatile String error;

        @Override
        public void onPositive(String response) {
            data = response;
        }

        @Override
        public void onNegative(Bundle bundle) {
            // Only the errorMessage entry of the failure bundle is kept.
            error = bundle.getString("errorMessage");
        }
    }

    @Before
    public void setUp() throws Exception {
        NetTestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SdkService();
        service.start();
        NetTestSupport.setMeta(app, "SW_SERVER_URL", service.url());
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private Answer send(BaseRequest request, boolean showLoading) throws Exception {
        final Answer answer = new Answer();
        RequestRunner.request(request, answer, showLoading);
        // Either field being set counts as an answer. If await runs out after 10 s, the assertion
        // fails the test.
        assertTrue(NetTestSupport.await(() -> answer.data != null || answer.error != null));
        return answer;
    }

    @Test
    public void signsSortedValuesAndHashesPasswordFirst() throws Exception {
        // Pins SignUtil.sign to a fixed digest of "abc", so the sign checks in decodeSigned rest
        // on that function.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtil.sign("abc"));
        JSONObject login = NetTestSupport.decodeSigned(new LoginRequest(activity, "alice", "pw", "tok").buildRequestBundle());
        // A non-empty password is sent as encrypt(password + salt + password), and the token is
        // left out even though one is given.
        assertEquals(PasswordUtil.encrypt("pw" + PasswordUtil.salt + "pw"), login.getString("password"));
        assertFalse(login.has("token"));
        assertEquals("1001", login.getString("gameid"));

        // An empty password switches to token login: the token is sent and no password field is
        // present.
        JSONObject quick = NetTestSupport.decodeSigned(new LoginRequest(activity, "alice", "", "tok").buildRequestBundle());
        assertEquals("tok", quick.getString("token"));
        assertFalse(quick.has("password"));
        // The request path is the meta-data server URL with ct=user&ac=login appended directly.
        assertEquals(service.url() + "ct=user&ac=login", new LoginRequest(activity, "a", "", "t").getRequestPath());
    }

    @Test
    public void loadingDialogCoversTheRequestUntilItsAnswer() throws Exception {
        send(new LoginRequest(activity, "bob", "pw1", ""), true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        // By the time the answer has arrived, the loading dialog is no longer showing.
        assertFalse(loading.isShowing());
        assertEquals("bob", service.requests("user", "login").get(0).params.get("username"));
    }

    @Test
    public void badSignAndTransportFailureAreNegative() throws Exception {
        // Rebuilds data= from rawRequest with sign forced to "0", using the same encoding so that
        // only the sign is wrong.
        BaseRequest tampered = new ActivateParams(app) {
            @Override
            public Bundle buildRequestBundle() {
                Bundle bundle = super.buildRequestBundle();
                try {
                    JSONObject json = new JSONObject(bundle.getString("rawRequest")).put("sign", "0");
                    bundle.putString("data", "data=" + URLEncoder.encode(Base64.encodeToString(json.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return bundle;
            }
        };
        assertEquals("sign error", send(tampered, false).error);
        // The service lists one activate request after both calls, so the request with the bad
        // sign is not among them.
        assertEquals("{}", send(new ActivateParams(app), false).data);
        assertEquals(1, service.requests("sdk", "activate").size());

        NetTestSupport.setMeta(app, "SW_SERVER_URL", "http://127.0.0.1:1/common/?");
        assertTrue(send(new ActivateParams(app), false).error.startsWith("Exception:"));
    }

    @Test
    public void appendsRoleCachedUnderUserId() throws Exception {
        PrefsStore.setUserId(app, "u1");
        // Role info is stored under the user id. GiftBagRequest reads it for the current user and
        // adds userid, roleid and rolelevel, the last one taken from level.
        PrefsStore.setRoleInfo(app, "u1", "{\"serverId\":\"s1\",\"serverName\":\"S\",\"roleId\":\"r1\",\"roleName\":\"R\",\"level\":\"9\"}");
        JSONObject json = NetTestSupport.decodeSigned(new GiftBagRequest(activity).buildRequestBundle());
        assertEquals("u1", json.getString("userid"));
        assertEquals("r1", json.getString("roleid"));
        assertEquals("9", json.getString("rolelevel"));

        // Role JSON that cannot be parsed is skipped: the request is still built, just without
        // roleid.
        PrefsStore.setRoleInfo(app, "u1", "not json");
        assertFalse(NetTestSupport.decodeSigned(new GiftBagRequest(activity).buildRequestBundle()).has("roleid"));
    }

    static class Loose {
        Double d;
        double d2;
        Float f;
        BigDecimal big;
        Boolean yes;
        boolean one;
    }

    @Test
    public void gsonReadsLooseNumbersAndBooleans() {
        Loose loose = RequestRunner.gson.fromJson(
                "{\"d\":\"\",\"d2\":\"12.5\",\"f\":\"12.5\",\"big\":\"12.5\",\"yes\":\"true\",\"one\":1}", Loose.class);
        assertEquals(0.0, loose.d, 0);
        assertEquals(12.5, loose.d2, 0);
        assertEquals(12.5f, loose.f, 0);
        assertEquals(new BigDecimal("12.5"), loose.big);
        assertTrue(loose.yes);
        assertTrue(loose.one);
    }
}
