// Stand-in for the game's payment backend: an HTTP server on this machine answering the payment
// service's calls from what it was given (the games' shop items and the users' spending limits),
// comparing the amounts asked with those limits, and opening numbered orders. It keeps every
// request. Point the app at it with the setting gpc.payment.url.
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PaymentBackend {
    private final HttpServer server;
    private final Map<String, JSONObject> games = new HashMap<>();
    private final Map<String, float[]> limits = new HashMap<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private int orders;

    public PaymentBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply;
            try (InputStream in = exchange.getRequestBody()) {
                String call = exchange.getRequestURI().getPath().substring(1);
                JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    requests.add(new JSONObject().put("call", call).put("body", body));
                    reply = answer(call, body).toString().getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(200, reply.length);
            } catch (JSONException e) {
                reply = new byte[0];
                exchange.sendResponseHeaders(400, -1);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A shop item of the game: consumable, or durable. */
    public synchronized void addItem(String gameId, boolean durable, String id, String title, int category, String productId, String price)
            throws JSONException {
        JSONObject game = games.get(gameId);
        if (game == null) {
            game = new JSONObject().put("consumable", new JSONArray()).put("durable", new JSONArray());
            games.put(gameId, game);
        }
        game.getJSONArray(durable ? "durable" : "consumable").put(new JSONObject().put("id", id).put("title", title)
                .put("category", category).put("product_id", productId).put("price", price));
    }

    /** The most a user may spend on one purchase, in a day and in a month. */
    public synchronized void setLimits(String userId, float single, float daily, float monthly) {
        limits.put(userId, new float[]{single, daily, monthly});
    }

    public synchronized List<JSONObject> requests() {
        return new ArrayList<>(requests);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "").put("data", data);
    }

    /** 0 when the amounts are within the user's limits, else 1 single, 2 daily, 3 monthly. */
    private int firstExceeded(String userId, double single, double daily, double monthly) {
        float[] limit = limits.get(userId);
        if (limit == null) {
            return 0;
        }
        double[] asked = {single, daily, monthly};
        for (int i = 0; i < 3; i++) {
            if (asked[i] > limit[i]) {
                return i + 1;
            }
        }
        return 0;
    }

    private JSONObject answer(String call, JSONObject body) throws JSONException {
        String userId = body.optString("user_id");
        switch (call) {
            case "anti_addiction": {
                int exceeded = firstExceeded(userId, body.getDouble("single"), body.getDouble("daily"), body.getDouble("monthly"));
                return ok(new JSONObject().put("allowed", exceeded == 0)
                        .put("exceeded", new String[]{"", "single", "daily", "monthly"}[exceeded]));
            }
            case "limit_state": {
                int state = body.getInt("age") >= 18 || !limits.containsKey(userId) ? 0
                        : firstExceeded(userId, body.getDouble("amount"), 0, 0) == 0 ? 1 : 2;
                return ok(new JSONObject().put("state", state));
            }
            case "limit_state_priority": {
                int exceeded = firstExceeded(userId, body.getDouble("single"), body.getDouble("daily"), body.getDouble("monthly"));
                return ok(new JSONObject().put("state", exceeded == 0 ? 1 : 2).put("priority", exceeded));
            }
            case "items_and_user_limit": {
                JSONObject game = games.get(body.optString("game_id"));
                if (game == null) {
                    return new JSONObject().put("code", 6000).put("message", "no shop for game " + body.optString("game_id"));
                }
                return ok(new JSONObject(game.toString()).put("total_count",
                        game.getJSONArray("consumable").length() + game.getJSONArray("durable").length()));
            }
            case "alipay_order":
                return ok(new JSONObject().put("order_no", "ALI" + (++orders)));
            case "approval_app_notify":
                return ok(new JSONObject().put("approval_id", "AP" + (++orders)));
            case "wechat_order":
                // The sign is the hex String.hashCode of the product id and order number, not the
                // signature WeChat Pay computes over these parameters with the merchant key.
                return ok(new JSONObject().put("appid", "wx" + body.optString("ch_id")).put("partnerid", "1900000109")
                        .put("prepayid", "wx" + (++orders)).put("noncestr", UUID.randomUUID().toString().substring(0, 16))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay")
                        .put("sign", Integer.toHexString((body.optString("product_id") + orders).hashCode())));
            default:
                return new JSONObject().put("code", 3000).put("message", "unknown call " + call);
        }
    }
}
