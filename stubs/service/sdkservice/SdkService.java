/*
 * Stand-in for the SDK's sign-in, billing and config service (the remote server behind
 * xiaomi.request.BaseRequest): a plain in-memory HTTP server on 127.0.0.1, for tests and the
 * example. The SDK is pointed at it through the meta-data SW_SERVER_URL = url().
 */
package sdkservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Takes POST /common/?ct=X&ac=Y with the body data=URL-encoded Base64 JSON, checks its sign the
 * way BaseRequest makes it, and answers {"code":0,"msg":"ok","data":{...}} or a non-zero code
 * with a message. Accounts are made on first login; orders stay unpaid until markPaid.
 */
public class SdkService {

    /** One accepted request: its route and params (a JSON null value is kept as null). */
    public static class Received {
        public final String ct;
        public final String ac;
        public final Map<String, String> params;

        Received(String ct, String ac, Map<String, String> params) {
            this.ct = ct;
            this.ac = ac;
            this.params = params;
        }
    }

    private static class Account {
        String userId;
        String passwordHash;
        String token;
    }

    private static class Order {
        String orderId;
        String price;
        boolean paid;
        int reportDelaySeconds;
        String payTime = "";
    }

    private HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int nextUserId = 10001;
    private int nextOrderId = 1;

    private String pollInterval = "0";
    private String antiSwitch = "0";
    private String floatIcon = "";
    private String adult = "1";
    private String qqGroupKey = "";
    private String giftList = "[]";
    private String couponList = "[]";
    private String questionnaire = "";
    private String miniGameStatus = "0";
    private String miniGameShow = "0";

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/common/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer = answer(exchange);
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The base URL the requests append "ct=..&ac=.." to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/common/?";
    }

    /** Accepted requests of one route, oldest first. */
    public synchronized List<Received> requests(String ct, String ac) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.ct.equals(ct) && r.ac.equals(ac)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The test's own pay: the order turns paid, with one purchase report after the delay. */
    public synchronized void markPaid(String orderId, int reportDelaySeconds) {
        Order order = orders.get(orderId);
        order.paid = true;
        order.reportDelaySeconds = reportDelaySeconds;
        order.payTime = String.valueOf(System.currentTimeMillis() / 1000);
    }

    public synchronized void setInitConfig(String pollInterval, String antiSwitch, String floatIcon) {
        this.pollInterval = pollInterval;
        this.antiSwitch = antiSwitch;
        this.floatIcon = floatIcon;
    }

    public synchronized void setAdult(boolean adult) {
        this.adult = adult ? "1" : "0";
    }

    public synchronized void setQqGroupKey(String key) {
        qqGroupKey = key;
    }

    /** JSON array texts, for example [{"id":"1"}]. */
    public synchronized void setGiftList(String json) {
        giftList = json;
    }

    public synchronized void setCouponList(String json) {
        couponList = json;
    }

    public synchronized void setQuestionnaire(String text) {
        questionnaire = text;
    }

    public synchronized void setMiniGame(String status, String show) {
        miniGameStatus = status;
        miniGameShow = show;
    }

    private synchronized String answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String ct = String.valueOf(query.get("ct"));
        String ac = String.valueOf(query.get("ac"));
        JsonObject json;
        try {
            String data = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).get("data");
            json = JsonParser.parseString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return fail(1000, "bad request");
        }
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        if (!sign(params).equals(params.get("sign"))) {
            return fail(1001, "sign error");
        }
        received.add(new Received(ct, ac, params));
        JsonObject out = new JsonObject();
        switch (ct + "/" + ac) {
            case "sdk/init":
                out.addProperty("pollInterval", pollInterval);
                out.addProperty("antiSwitch", antiSwitch);
                out.addProperty("floatIcon", floatIcon);
                break;
            case "sdk/activate":
            case "role/report":
            case "message/logsTimePoint":
                break;
            case "user/login":
                return login(params);
            case "order/create":
                return createOrder(params);
            case "order/status":
                return orderStatus(params.get("orderid"));
            case "service/info":
                if (!isEmpty(qqGroupKey)) {
                    JsonObject info = new JsonObject();
                    info.addProperty("QQGroupKey", qqGroupKey);
                    out.addProperty("info", info.toString());
                } else {
                    out.addProperty("info", "");
                }
                break;
            case "gift/list":
                out.add("giftlist", JsonParser.parseString(giftList));
                break;
            case "coupon/list":
                out.add("couponlist", JsonParser.parseString(couponList));
                break;
            case "questionnaire/info":
                out.addProperty("questionnaire", questionnaire);
                break;
            case "minigame/info":
                out.addProperty("miniGameStatus", miniGameStatus);
                out.addProperty("miniGameShow", miniGameShow);
                break;
            default:
                return fail(1002, "unknown route " + ct + "/" + ac);
        }
        return ok(out);
    }

    private String login(Map<String, String> params) {
        String username = params.get("username");
        String password = params.get("password");
        String token = params.get("token");
        if (isEmpty(username) || (isEmpty(password) && isEmpty(token))) {
            return fail(1, "username and password required");
        }
        Account account = accounts.get(username);
        if (account == null) {
            account = new Account();
            account.userId = String.valueOf(nextUserId++);
            account.passwordHash = password;
            account.token = isEmpty(token) ? UUID.randomUUID().toString().replace("-", "") : token;
            accounts.put(username, account);
        } else if (!isEmpty(password) ? !password.equals(account.passwordHash) : !token.equals(account.token)) {
            return fail(1, "wrong password or token");
        }
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject out = new JsonObject();
        out.addProperty("userId", account.userId);
        out.addProperty("userName", username);
        out.addProperty("token", account.token);
        out.addProperty("time", time);
        out.addProperty("vsign", md5(account.userId + time + "YOUR_SIGN_SALT"));
        out.addProperty("adult", adult);
        return ok(out);
    }

    private String createOrder(Map<String, String> params) {
        String money = params.get("money");
        boolean positive;
        try {
            positive = Double.parseDouble(money) > 0;
        } catch (Exception e) {
            positive = false;
        }
        if (!positive) {
            return fail(1, "bad money");
        }
        if (!knownUser(params.get("userid"))) {
            return fail(1, "unknown user");
        }
        Order order = new Order();
        order.orderId = "SW" + (nextOrderId++);
        order.price = money;
        orders.put(order.orderId, order);
        JsonObject out = new JsonObject();
        out.addProperty("orderId", order.orderId);
        out.addProperty("price", money);
        out.addProperty("payUrl", url().replace("/common/?", "/pay/?orderid=") + order.orderId);
        out.addProperty("orderTime", String.valueOf(System.currentTimeMillis() / 1000));
        return ok(out);
    }

    private String orderStatus(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return fail(1, "order not found");
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", order.paid ? 2 : 1);
        out.addProperty("price", order.price);
        out.addProperty("channel", order.paid ? "stub" : "");
        out.addProperty("payTime", order.payTime);
        JsonArray reports = new JsonArray();
        if (order.paid) {
            JsonObject report = new JsonObject();
            report.addProperty("money", order.price);
            report.addProperty("delaySeconds", order.reportDelaySeconds);
            reports.add(report);
        }
        out.add("reportList", reports);
        return ok(out);
    }

    private boolean knownUser(String userId) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Values of all keys but sign, sorted by key, joined, plus the salt; null counts as "null". */
    static String sign(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(params.get(key));
        }
        return md5(sb.append("YOUR_SIGN_SALT").toString());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String ok(JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.addProperty("msg", "ok");
        out.add("data", data);
        return new Gson().toJson(out);
    }

    private static String fail(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        return new Gson().toJson(out);
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) > 0) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
