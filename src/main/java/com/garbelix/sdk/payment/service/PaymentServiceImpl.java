/*
 * Every public method builds a flat JSON body with body(), then hands the endpoint name, body and
 * a reply mapper to call(). call() runs on GPCExcutor, reads the base URL from a JVM system
 * property on every call, posts, decodes the envelope and then invokes the mapper with an error or
 * the data object. Mappers read fields with opt getters, so a missing field or a failed call
 * yields defaults (false, "", 0) rather than an exception. Listeners must check the exception
 * first.
 */
package com.garbelix.sdk.payment.service;

import com.garbelix.ops.PaymentItemsResult;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.payment.listener.GPCPaymentLimitStateListener;
import com.garbelix.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.GPCExcutor;
import com.garbelix.wrapper.util.network.JsonPost;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Talks to the game's payment backend: one JSON POST per call to {@code <gpc.payment.url>/<call>},
 * on the SDK's worker thread, answered with {@code {"code":0,"message":"","data":{...}}}. A
 * non-zero code reaches the listener as that error; no address gives 3000, a failed connection
 * 4000 and an unreadable answer 5001.
 */
public class PaymentServiceImpl implements PaymentService {
    private static final String TAG = "PaymentServiceImpl";
    /**
     * Read with System.getProperty on every call, so it must be set before the first request and
     * may change between requests. A trailing slash in it gives a double slash in the URL.
     */
    public static final String SERVER_URL_SETTING = "gpc.payment.url";

    /**
     * Reply mapper: it gets the exception and a data object that is never null. A JSONException it
     * throws is logged by call() and not passed on.
     */
    private interface Answer {
        void onAnswer(GPCException exception, JSONObject data) throws JSONException;
    }

    private void call(final String name, final JSONObject body, final Answer answer) {
        GPCExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                // data stays null unless the code is 0, and is replaced by an empty object before
                // the mapper runs.
                JSONObject data = null;
                GPCException exception = GPCException.noneException();
                String serverUrl = System.getProperty(SERVER_URL_SETTING);
                // A missing or empty base URL fails without any network call.
                if (serverUrl == null || serverUrl.isEmpty()) {
                    exception = GPCException.exception("" + GPCException.BusinessErrorCode.INVALID_REQUEST_URL, "20");
                } else {
                    try {
                        // post returns the reply body, so it blocks; that is why the whole
                        // exchange runs on the executor. A base URL B and the name limit_state
                        // post to B/limit_state.
                        JSONObject reply = new JSONObject(JsonPost.post(serverUrl + "/" + name, body.toString()));
                        // getInt throws JSONException when code is missing or not a number, which
                        // becomes the unreadable-answer error.
                        int code = reply.getInt("code");
                        if (code != 0) {
                            // The backend's own code becomes the error code and its message the
                            // suggestion, so {"code":1002,"message":"bad session"} gives error
                            // "1002".
                            exception = GPCException.exception("" + code, "20").suggestion(reply.optString("message"));
                        } else {
                            // A reply with code 0 but no data object leaves data null, so the
                            // mapper sees an empty object.
                            data = reply.optJSONObject("data");
                        }
                    } catch (IOException e) {
                        // Logged with the endpoint name so failures of different calls can be told
                        // apart.
                        LogUtils.e(TAG, name, e);
                        exception = GPCException.exception("" + GPCException.BusinessErrorCode.SYSTEM_NETWORK_ERROR, "20");
                    } catch (JSONException e) {
                        LogUtils.e(TAG, name, e);
                        exception = GPCException.exception("" + GPCException.BusinessErrorCode.REMOTE_DATA_FORMAT_ERROR, "20");
                    }
                }
                // Runs on every path, success or error, so each request reaches its mapper once.
                try {
                    answer.onAnswer(exception, data == null ? new JSONObject() : data);
                } catch (JSONException e) {
                    LogUtils.e(TAG, name, e);
                }
            }
        });
    }

    /**
     * Takes alternating key and value arguments; body("a", 1, "b", "x") gives {"a":1,"b":"x"}, and
     * keys must be Strings. A null value leaves the key out. A NaN or infinite float makes put
     * throw, which is rethrown as IllegalArgumentException on the caller's thread.
     */
    private static JSONObject body(Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    /**
     * On any error data is empty, so allowed is false and the exceeded limit is "".
     */
    @Override
    public void antiAddiction(String sessionKey, int idType, String userId, float single, float daily, float monthly, String serverId,
                              final GPCPaymentAntiAddictionResultListener listener) {
        call("anti_addiction", body("session_key", sessionKey, "id_type", idType, "user_id", userId, "single", single,
                "daily", daily, "monthly", monthly, "server_id", serverId),
                (e, data) -> listener.onAntiAddictionResult(e, data.optBoolean("allowed"), data.optString("exceeded")));
    }

    /**
     * price and priceLevel travel as strings, unchanged; the answer is the data's order_no.
     */
    @Override
    public void getAlipayOrder(String itemId, String chId, String userId, String rolId, String serverId, String price, String priceLevel,
                               final PaymentOrdersNoListener listener) {
        call("alipay_order", body("item_id", itemId, "ch_id", chId, "user_id", userId, "rol_id", rolId, "server_id", serverId,
                "price", price, "price_level", priceLevel), (e, data) -> listener.onOrdersNo(e, data.optString("order_no")));
    }

    /**
     * Sends the same body as getAlipayOrder without price_level; the answer is the data's
     * approval_id.
     */
    @Override
    public void getApprovalAppNotify(String itemId, String chId, String userId, String rolId, String serverId, String price,
                                     final ApprovalAppNotifyListener listener) {
        call("approval_app_notify", body("item_id", itemId, "ch_id", chId, "user_id", userId, "rol_id", rolId, "server_id", serverId,
                "price", price), (e, data) -> listener.onApprovalAppNotify(e, data.optString("approval_id")));
    }

    /**
     * Passes the whole data object as text, so data {"a":1} arrives as {"a":1}. On error the
     * listener gets an empty string, not "{}".
     */
    @Override
    public void getWeChatOrder(String productId, String chId, String userId, String rolId, String serverId, String price,
                               final PaymentAdvanceOrderDataListener listener) {
        call("wechat_order", body("product_id", productId, "ch_id", chId, "user_id", userId, "rol_id", rolId, "server_id", serverId,
                "price", price), (e, data) -> listener.onAdvanceOrderData(e, e.isOccurred() ? "" : data.toString()));
    }

    /**
     * On error the listener gets null rather than a result parsed from the empty object.
     */
    @Override
    public void loadItemsAndUserLimit(String gameId, String sessionKey, String serverId, boolean hasAntiAddicationShow,
                                      final PaymentItemsAndUserLimitListener listener) {
        call("items_and_user_limit", body("game_id", gameId, "session_key", sessionKey, "server_id", serverId,
                "anti_addiction_show", hasAntiAddicationShow),
                (e, data) -> listener.onPaymentItemsLoadFinished(e, e.isOccurred() ? null : PaymentItemsResult.fromJson(data)));
    }

    /**
     * On error state reads as 0, the same value as a successful no-limit answer, so the exception
     * must be checked first.
     */
    @Override
    public void requestLimitState(String chId, String userId, int phone, int age, float amount, final GPCPaymentLimitStateListener listener) {
        call("limit_state", body("ch_id", chId, "user_id", userId, "phone", phone, "age", age, "amount", amount),
                (e, data) -> listener.onLimitState(e, data.optInt("state")));
    }

    /**
     * purchaseRestriction must not be null: its getters are read here, on the caller's thread,
     * before the request is queued.
     */
    @Override
    public void requestLimitState(String chId, String userId, int phone, GPCPurchaseRestriction purchaseRestriction,
                                  final PaymentLimitStateWithPriorityListener listener) {
        call("limit_state_priority", body("ch_id", chId, "user_id", userId, "phone", phone, "single", purchaseRestriction.getSingle(),
                "daily", purchaseRestriction.getDaily(), "monthly", purchaseRestriction.getMonthly()),
                (e, data) -> listener.onLimitState(e, data.optInt("state"), data.optInt("priority")));
    }
}
