// Stand-in for the shop's API server (login, register, password reset, SMS codes, payment charges, picture upload).
package com.pelvavik.app.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory shop API on the loopback address. Paths match com.pelvavik.app.http.MainService:
 * POST api/code, api/register, api/forget, api/login, api/order (JSON bodies), api/upload
 * (multipart, part "image"); GET /upload/... serves uploaded pictures.
 * Every API reply is HTTP 200 with {"status": 1 (success) or 0 (failure), "msg": "...", "data": ...}.
 * Register, reset and login answer the user's id in msg and a new session token in data.
 */
public class ShopApiServer {

    private static final List<String> CHANNELS = Arrays.asList("alipay", "wx", "upacp");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 10001;
    private HttpServer server;

    public static ShopApiServer start(int port) throws IOException {
        ShopApiServer api = new ShopApiServer();
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        if (host.contains(":")) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code "sent" to this phone and not yet used, or null. */
    public synchronized String getCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        ShopApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop API stand-in running at " + api.getUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod()) && uploads.containsKey(path)) {
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                send(ex, 200, uploads.get(path));
            } else if ("/api/upload".equals(path)) {
                upload(ex, body);
            } else if (path.startsWith("/api/")) {
                JsonObject p = body.length == 0 ? new JsonObject()
                        : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                api(ex, path.substring(5), p);
            } else {
                reply(ex, 404, 0, "Not found", null);
            }
        } catch (RuntimeException e) {
            reply(ex, 200, 0, "请求错误: " + e.getMessage(), null);
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String action, JsonObject p) throws IOException {
        String username = str(p, "username");
        String password = str(p, "password");
        if ("code".equals(action)) {
            String tel = str(p, "tel");
            if (tel.isEmpty()) {
                fail(ex, "手机号不能为空");
                return;
            }
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(tel, code);
            // The code is only printed to standard output and kept for getCode, whereas a real SMS
            // service would deliver it to the phone as a text message.
            System.out.println("[SMS to " + tel + "] 您的验证码是 " + code + "，请勿泄露。");
            ok(ex, "验证码已发送", null);
        } else if ("register".equals(action) || "forget".equals(action)) {
            boolean register = "register".equals(action);
            String code = codes.get(username);
            if (username.isEmpty() || password.isEmpty()) {
                fail(ex, "手机号和密码不能为空");
            } else if (!password.equals(str(p, "password2"))) {
                fail(ex, "两次输入的密码不一致");
            } else if (code == null || !code.equals(str(p, "yzm"))) {
                fail(ex, "验证码错误");
            } else if (register && ids.containsKey(username)) {
                fail(ex, "该手机号已注册");
            } else if (!register && !ids.containsKey(username)) {
                fail(ex, "该手机号未注册");
            } else {
                codes.remove(username);
                if (register) {
                    ids.put(username, nextId++);
                }
                passwords.put(username, password.toLowerCase());
                ok(ex, String.valueOf(ids.get(username)), new JsonPrimitive(UUID.randomUUID().toString()));
            }
        } else if ("login".equals(action)) {
            if (ids.containsKey(username) && password.equalsIgnoreCase(passwords.get(username))) {
                ok(ex, String.valueOf(ids.get(username)), new JsonPrimitive(UUID.randomUUID().toString()));
            } else {
                fail(ex, "用户名或密码错误");
            }
        } else if ("order".equals(action)) {
            String channel = str(p, "payType");
            String orderNo = str(p, "orderNo");
            if (!CHANNELS.contains(channel)) {
                fail(ex, "支付方式不支持");
            } else if (orderNo.isEmpty()) {
                fail(ex, "订单号不能为空");
            } else {
                JsonObject charge = new JsonObject();
                charge.addProperty("id", "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24));
                charge.addProperty("object", "charge");
                charge.addProperty("livemode", false);
                charge.addProperty("channel", channel);
                charge.addProperty("order_no", orderNo);
                // Order totals live in the shop's web site, not here: a fixed stand-in amount (cents).
                charge.addProperty("amount", 1);
                charge.addProperty("currency", "cny");
                charge.addProperty("created", System.currentTimeMillis() / 1000);
                JsonObject credential = new JsonObject();
                // A Ping++ charge carries the channel's payment parameters under
                // credential.<channel>; in this stub that object is empty, and livemode is fixed
                // to false.
                credential.add(channel, new JsonObject());
                charge.add("credential", credential);
                ok(ex, "", charge);
            }
        } else {
            reply(ex, 404, 0, "Not found", null);
        }
    }

    /** Plain boundary split; bytes are kept as ISO-8859-1 chars so binary content survives. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            fail(ex, "未上传图片");
            return;
        }
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).contains("name=\"image\"")) {
                continue;
            }
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String path = "/upload/" + UUID.randomUUID() + ".jpg";
            uploads.put(path, content.getBytes(StandardCharsets.ISO_8859_1));
            ok(ex, path, null);
            return;
        }
        fail(ex, "未上传图片");
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private void ok(HttpExchange ex, String msg, JsonElement data) throws IOException {
        reply(ex, 200, 1, msg, data);
    }

    private void fail(HttpExchange ex, String msg) throws IOException {
        reply(ex, 200, 0, msg, null);
    }

    private void reply(HttpExchange ex, int code, int status, String msg, JsonElement data) throws IOException {
        JsonObject res = new JsonObject();
        res.addProperty("status", status);
        res.addProperty("msg", msg);
        res.add("data", data);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, gson.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
