/*
 * Stand-in for the game's login and order server and for the channel's order service, which can't
 * be had here. It listens on 127.0.0.1 (the port that userlogin_url and LF_ORDER_URL name) and
 * answers from each request: player sign-in, role logs, orders signed as PlatformSDK signs them,
 * and the channel's order ids. The launcher and the tests that need it start and stop it.
 */
package com.minotia.yaya.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
    public static final int PORT = 18080;
    /** The key that PlatformSDK.getOrder signs its order tickets with. */
    private static final String ORDER_SIGN_KEY = "YOUR_ORDER_SIGN_KEY";
    private static final String ANNC_VERSION = "2";

    private final HttpServer server;
    private final Map<String, String> players = new HashMap<>();
    private final List<String> gameOrders = new ArrayList<>();
    private final List<JSONObject> roleLogs = Collections.synchronizedList(new ArrayList<JSONObject>());
    private int orderCount = 0;

    private interface Handler {
        String answer(String body) throws Exception;
    }

    public static GameServer start() throws IOException {
        return new GameServer();
    }

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        route("/playerAuth", this::playerAuth);
        route("/notifyRolelog", this::notifyRolelog);
        route("/order/createOrder", this::createOrder);
        route("/lf/getOrderID", this::channelOrder);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public List<JSONObject> getRoleLogs() {
        return roleLogs;
    }

    private void route(String path, final Handler handler) {
        server.createContext(path, (HttpExchange exchange) -> {
            byte[] answer;
            int status = 200;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                answer = handler.answer(body.toString("UTF-8")).getBytes("UTF-8");
            } catch (Exception e) {
                status = 400;
                answer = ("{\"code\":400,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes("UTF-8");
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    private synchronized String playerAuth(String body) throws Exception {
        JSONObject request = new JSONObject(body);
        String token = request.optString("token");
        if (token.length() == 0) {
            return new JSONObject().put("code", 1).put("message", "token is empty").toString();
        }
        String loginKey = request.getInt("accountId") + "_" + md5(request.optString("deviceId")).substring(0, 8);
        String playerToken = md5(loginKey + token + System.nanoTime());
        players.put(loginKey, playerToken);
        JSONObject data = new JSONObject()
                .put("player", new JSONObject().put("loginKey", loginKey).put("token", playerToken));
        if (ANNC_VERSION.equals(request.optString("anncVersion"))) {
            data.put("anncInfo", JSONObject.NULL);
        } else {
            data.put("anncInfo", new JSONObject().put("version", ANNC_VERSION).put("annc",
                    new JSONObject().put("title", "Welcome").put("text", "Welcome, player " + loginKey).toString()));
        }
        JSONArray servers = new JSONArray();
        for (int id = 1; id <= 2; id++) {
            servers.put(new JSONObject().put("id", id).put("name", "S" + id).put("sku", request.optString("sku")));
        }
        data.put("serverInfo", new JSONObject().put("version", "1").put("servers", servers));
        return new JSONObject().put("code", 0).put("data", data).toString();
    }

    private synchronized String notifyRolelog(String body) throws Exception {
        JSONObject request = new JSONObject(body);
        if (!players.containsKey(request.optString("loginKey"))) {
            return new JSONObject().put("code", 1).put("message", "unknown loginKey").toString();
        }
        roleLogs.add(request);
        return new JSONObject().put("code", 0).put("message", "ok").toString();
    }

    /**
     * The ticket is the MD5 of the sign key and every other field, sorted, as key=value&...; the
     * order's uniqueKey is the loginKey of a signed-in player.
     */
    private synchronized String createOrder(String body) throws Exception {
        JSONObject request = new JSONObject(body);
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = request.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("ticket")) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder sign = new StringBuilder(ORDER_SIGN_KEY);
        for (int k = 0; k < keys.size(); k++) {
            sign.append(k == 0 ? "" : "&").append(keys.get(k)).append('=').append(request.get(keys.get(k)));
        }
        if (!md5(sign.toString()).equals(request.optString("ticket"))) {
            return new JSONObject().put("code", 403).put("message", "bad sign").toString();
        }
        if (!players.containsKey(request.optString("uniqueKey"))) {
            return new JSONObject().put("code", 404).put("message", "unknown player").toString();
        }
        String orderId = request.getString("sku") + "_" + request.getString("serverid") + "_" + (++orderCount);
        gameOrders.add(orderId);
        return new JSONObject().put("code", 200).put("message", orderId).toString();
    }

    /** The channel's order id for a payment of a game order that this server created. */
    private synchronized String channelOrder(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String extension = form.get("extension");
        if (!gameOrders.contains(extension)) {
            return new JSONObject().put("state", 0).put("msg", "unknown game order " + extension).toString();
        }
        JSONObject data = new JSONObject().put("orderID", "LF" + form.get("productID") + "_" + (++orderCount))
                .put("extension", extension);
        return new JSONObject().put("state", 1).put("data", data).toString();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
