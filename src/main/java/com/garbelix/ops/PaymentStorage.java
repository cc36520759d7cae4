/*
 * Keeps payment data in two LocalStorage namespaces. Flags, a retry interval and encrypted
 * purchase records are written to "ops_payment_message", while "payment_message" is only read. A
 * purchase is saved as JSON holding its user id, game id and payload, encrypted and Base64-encoded
 * under "payload_" plus its order id. It is read back by that same key into a PurchaseInfo. Both
 * directions share the key derived in the constructor.
 */
package com.garbelix.ops;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.AESUtils;
import com.garbelix.wrapper.util.LocalStorage;
import com.garbelix.operations.migrate.utils.common.Constant;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

import org.json.JSONObject;

public class PaymentStorage {
    public static final String DEFAULT_KEY = "f7fb9a081d87f2ceaf0832cfcb65c2eef7fb9a081d87f2ceaf0832cfcb65c2ee";
    public static final String TAG = "PaymentStorage";
    public String cryptoKey;
    public LocalStorage opsStorage;
    public LocalStorage paymentStorage;

    /**
     * Built both when caching and when loading; the payload is expected to be JSON with an int
     * "server_id" and a string "cha_id".
     */
    public static class PurchaseInfo {
        public String chaId;
        public String gameId;
        public String orderId;
        public String payload;
        public int serverId;
        public String userId;

        public PurchaseInfo(String orderId, String userId, String gameId, String payload) {
            this.orderId = orderId;
            this.userId = userId;
            this.gameId = gameId;
            this.payload = payload;
            // getInt runs first, so a payload without "server_id" also leaves chaId unread; on any
            // failure serverId stays 0 and chaId null, and the object is still built.
            try {
                JSONObject jsonObject = new JSONObject(this.payload);
                this.serverId = jsonObject.getInt("server_id");
                this.chaId = jsonObject.getString("cha_id");
            } catch (Exception e) {
                LogUtils.e(PaymentStorage.TAG, "", e);
            }
            LogUtils.i(PaymentStorage.TAG, "orderId:" + this.orderId + ", userId:" + this.userId + ", gameId:" + this.gameId + ", serverId:" + this.serverId + ", chaId:" + this.chaId);
        }
    }

    public PaymentStorage(Context context) {
        this.opsStorage = new LocalStorage(context, "ops_payment_message");
        this.paymentStorage = new LocalStorage(context, "payment_message");
        // If derivation yields null, encodePurchaseInfo and decodePurchaseInfo just return empty
        // strings.
        this.cryptoKey = new KeyDeriver().deriveKey(DEFAULT_KEY);
        // A 64-character derived key is cut down to its first 16 characters (used as AES key and IV)
        if (this.cryptoKey != null && this.cryptoKey.length() == 64) {
            this.cryptoKey = this.cryptoKey.substring(0, 16);
        }
    }

    public void setFlag(String key, boolean flag) {
        this.opsStorage.writeBoolean(key, flag);
    }

    public boolean getFlag(String key) {
        return this.opsStorage.readBoolean(key);
    }

    public int getRetryInterval() {
        return this.opsStorage.readInt("retry_interval");
    }

    public synchronized void setRetryInterval(int milliSeconds) {
        this.opsStorage.writeInt("retry_interval", milliSeconds);
    }

    /**
     * orderId is left out of the JSON because it forms the storage key, and loadPurchaseInfo takes
     * it from its argument. An empty ciphertext means nothing is written.
     */
    public void cachePurchaseInfo(PurchaseInfo purchaseInfo) {
        LogUtils.d(TAG, "cachePurchaseInfo:" + purchaseInfo);
        JSONObject jsonObject = new JSONObject();
        putJsonString(jsonObject, "userId", purchaseInfo.userId);
        putJsonString(jsonObject, "game_id", purchaseInfo.gameId);
        putJsonString(jsonObject, "payload", purchaseInfo.payload);
        String crypto = encodePurchaseInfo(jsonObject.toString());
        if (!TextUtils.isEmpty(crypto)) {
            this.opsStorage.writeString("payload_" + purchaseInfo.orderId, crypto);
        }
    }

    public PurchaseInfo loadPurchaseInfo(String orderID) {
        // The "payment_message" entry wins, and the copy that cachePurchaseInfo writes is used
        // only when that entry is empty.
        String jsonStr = this.paymentStorage.readString("payload_" + orderID);
        if (TextUtils.isEmpty(jsonStr)) {
            jsonStr = this.opsStorage.readString("payload_" + orderID);
        }
        LogUtils.d(TAG, "encrypt cachePurchaseInfo:" + jsonStr);
        String plainText = decodePurchaseInfo(jsonStr);
        LogUtils.d(TAG, "decrypt cachePurchaseInfo:" + plainText);
        PurchaseInfo purchaseInfo = null;
        try {
            // Empty plaintext from a missing or undecryptable record gives null, and so does
            // malformed JSON after it is logged.
            if (!TextUtils.isEmpty(plainText)) {
                JSONObject jsonObject = new JSONObject(plainText);
                String userId = getStringOrDefault(jsonObject, "userId", "");
                if (TextUtils.isEmpty(userId)) {
                    // Records may keep the user id under a deprecated field name, tried only when
                    // "userId" is absent or empty.
                    userId = getStringOrDefault(jsonObject, Constant.DEPRECATED_FIELD.getP6(), "");
                }
                purchaseInfo = new PurchaseInfo(orderID, userId, getStringOrDefault(jsonObject, "game_id", ""), getStringOrDefault(jsonObject, "payload", ""));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        LogUtils.d(TAG, "geUserIDOfPurchaseInfo:" + purchaseInfo);
        return purchaseInfo;
    }

    public final String encodePurchaseInfo(String jsonStr) {
        String encodeStr = "";
        if (this.cryptoKey != null) {
            // The key bytes serve as both AES key and IV, so decodePurchaseInfo must pass the same
            // pair.
            encodeStr = AESUtils.encryptAndBase64Encode(jsonStr, this.cryptoKey.getBytes(), this.cryptoKey.getBytes());
        }
        LogUtils.d(TAG, "encodePurchaseInfo:" + encodeStr);
        return encodeStr;
    }

    public final String decodePurchaseInfo(String encodeStr) {
        String jsonStr = "";
        if (this.cryptoKey != null) {
            jsonStr = AESUtils.decryptBase64EncodeData(encodeStr, this.cryptoKey.getBytes(), this.cryptoKey.getBytes());
        }
        LogUtils.d(TAG, "decodePurchaseInfo:" + jsonStr);
        return jsonStr;
    }

    /**
     * getString throws when the key is absent, so a missing field yields defaultValue, which
     * loadPurchaseInfo sets to "".
     */
    public final String getStringOrDefault(JSONObject jsonObject, String key, String defaultValue) {
        try {
            return jsonObject.getString(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return defaultValue;
        }
    }

    public final void putJsonString(JSONObject jsonObject, String key, String value) {
        try {
            // A null value makes put remove the key, so a null field reads back as "" when loaded.
            jsonObject.put(key, value);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }
}
