/*
 * Runs HttpRequests against a local HttpServer. It checks form-encoded and multipart bodies with
 * signed parameters, and that a 500 status, a broken response and a refused connection each come
 * back as text starting with "Exception:" instead of being thrown. It also covers query building
 * with a sign, and filling server and role fields from cached role JSON. Each test gets a fresh
 * server on a free port, whose handler keeps the last Content-Type and body for the assertions.
 */
package com.alrerix.package_.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alrerix.xiaomi.activation.PasswordUtil;
import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.activation.SignUtil;
import com.alrerix.xiaomi.request.NetTestSupport;
import com.alrerix.xiaomi.request.RequestParams;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {

    private Application app;
    private HttpServer server;
    private int port;
    /**
     * The server thread writes these fields and the test thread reads them, so they are volatile.
     */
    private volatile String contentType;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        NetTestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int b;
            // The whole request body is read before answering, so the client's write completes and
            // the body can be checked.
            while ((b = in.read()) != -1) {
                bos.write(b);
            }
            body = bos.toString("utf-8");
            byte[] answer = "pong".getBytes("utf-8");
            // Only /cut sends the reply and then fails. The other paths answer with a fixed
            // length.
            if (exchange.getRequestURI().getPath().equals("/cut")) {
                // A chunked body whose connection drops before the last chunk, so the read breaks.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(answer);
                exchange.getResponseBody().flush();
                throw new IOException("cut");
            }
            // /bad answers with status 500 and the same body; every other path answers with 200.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/bad") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        port = server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Builds an anonymous request aimed at the local server. It adds a plain password, so the test
     * can check how that password is sent.
     */
    private BaseRequest request(final String path) {
        return new BaseRequest(app) {
            @Override
            public String getRequestUrl() {
                return "http://127.0.0.1:" + port + path;
            }

            @Override
            public RequestParams buildParams() {
                RequestParams params = super.buildParams();
                params.put("password", "pw");
                return params;
            }
        };
    }

    @Test
    public void postsSignedFormDataOrMultipart() throws Exception {
        assertEquals("pong", HttpRequests.execute(request("/ok")));
        assertEquals("application/x-www-form-urlencoded", contentType);
        JSONObject json = NetTestSupport.decodeSigned(body);
        // The password is sent as PasswordUtil.encrypt of the value, the salt and the value again.
        // The gameid of 1001 comes from the base parameters.
        assertEquals(PasswordUtil.encrypt("pw" + PasswordUtil.salt + "pw"), json.getString("password"));
        assertEquals("1001", json.getString("gameid"));

        // Method 0 switches to a multipart post whose boundary is six asterisks.
        assertEquals("pong", HttpRequests.executeByMethod(request("/ok"), 0));
        assertEquals("multipart/form-data; boundary=******", contentType);
        // Each field becomes a part with a text/plain UTF-8 header and CRLF line ends. The closing
        // boundary ends with -- and CRLF.
        assertTrue(body.contains("Content-Disposition: form-data; name=\"gameid\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n1001\r\n"));
        assertTrue(body.endsWith("--******--\r\n"));
    }

    @Test
    public void failuresComeBackAsExceptionText() throws Exception {
        String answer = HttpRequests.execute(request("/bad"));
        assertTrue(answer.startsWith("Exception:"));
        // The 500 status has to appear in the returned exception text.
        assertTrue(answer.contains("500"));
        assertTrue(HttpRequests.execute(request("/cut")).startsWith("Exception:"));
        // Binds a free port and closes it again, so the next request is refused there.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        assertTrue(HttpRequests.execute(request("/ok")).startsWith("Exception:"));
    }

    @Test
    public void buildsQueryWithSign() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "2 x");
        params.put("a", "1");
        // Keys keep map insertion order, b before a, and the space in the value is form-encoded as
        // +.
        assertEquals("b=2+x&a=1", HttpRequests.buildQuery(params, false));
        // The sign covers the raw values joined in order: "2 x" then "1" gives "12 x". It is added
        // as the last parameter.
        assertEquals("b=2+x&a=1&sign=" + SignUtil.sign("12 x"), HttpRequests.buildQuery(params, true));
        // An empty map still produces a query holding just the sign parameter.
        assertEquals("sign=" + SignUtil.sign(""), HttpRequests.buildQuery(new LinkedHashMap<String, String>(), true));
    }

    @Test
    public void fillsServerInfoFromCachedRole() {
        PrefsStore.setRoleInfo(app, "t", "{\"serverId\":\"s1\",\"serverName\":\"S\",\"roleId\":\"r1\",\"roleName\":\"R\",\"level\":\"9\"}");
        // The cached JSON under key t fills five fields, for example serverId as serverid and
        // level as rolelevel.
        RequestParams params = request("/ok").fillServerInfo(new RequestParams(), "t");
        assertEquals("s1", params.get("serverid"));
        assertEquals("9", params.get("rolelevel"));
        assertEquals(5, params.size());
        PrefsStore.setRoleInfo(app, "t", "{bad");
        // JSON that cannot be parsed adds no role fields and throws nothing.
        assertFalse(request("/ok").fillServerInfo(new RequestParams(), "t").containsKey("roleid"));
    }
}
