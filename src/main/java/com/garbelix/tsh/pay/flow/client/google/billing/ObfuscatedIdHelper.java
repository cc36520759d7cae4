package com.garbelix.tsh.pay.flow.client.google.billing;

import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.Base64;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ObfuscatedIdHelper {

    public static final String EMPTY = "";
    public static final String TAG = "BillingObfuscatedHelper";

    /**
     * A raw value must be shorter than this before it is encoded.
     */
    public static final int MAX_RAW_ID_LENGTH = 45;
    /**
     * An encoded profile ID longer than this is discarded, while an encoded account ID over it is
     * only logged by validate.
     */
    public static final int MAX_ENCODED_ID_LENGTH = 64;

    /**
     * Empty or null input gives EMPTY, and any exception while encoding is logged and gives null,
     * so callers can receive either value.
     */
    public static String obfuscate(String origData) {
        try {
            if (TextUtils.isEmpty(origData)) {
                LogUtils.e(TAG, "encrypt orginal is empty.");
                return EMPTY;
            }

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < origData.length(); ++i) {
                builder.append((char) (origData.charAt(i) ^ "".charAt(i % 20)));
            }
            byte[] bytes = builder.toString().getBytes("UTF-8");
            return Base64.encode(bytes);
        } catch (Exception e) {
            LogUtils.e(TAG, "encrypt error, data:" + origData, e);
        }
        return null;
    }

    /**
     * The profile ID is computed in its own try, so a failure there leaves profileId null and
     * keeps the account ID.
     */
    public static ObfuscatedIds buildObfuscatedIds(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            ObfuscatedIds ids = new ObfuscatedIds();
            ids.accountId = obfuscateAccountId(jo);
            try {
                ids.profileId = obfuscateProfileId(jo);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
            ids.validate();
            // A profile ID without an account ID is cleared.
            if (!TextUtils.isEmpty(ids.profileId) && TextUtils.isEmpty(ids.accountId)) {
                LogUtils.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                LogUtils.e(TAG, "profileId is not empty, but accountId is null.");
                LogUtils.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                ids.profileId = EMPTY;
            }
            return ids;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    public static String obfuscateAccountId(JSONObject jo) {
        try {
            if (!jo.isNull("")) {
                String uid = jo.getString("");
                if (uid.length() < MAX_RAW_ID_LENGTH) {
                    return obfuscate(uid);
                } else {
                    LogUtils.e(TAG, "u_id over the limit:" + uid);
                }
            } else {
                LogUtils.e(TAG, "u_id is null.");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return EMPTY;
    }

    /**
     * When a "payload" field is present, it is parsed as nested JSON and both values are read from
     * that inner object instead.
     */
    public static String obfuscateProfileId(JSONObject jo) {
        try {
            if (!jo.isNull("payload")) {
                LogUtils.i(TAG, "payload is exist.");
                String payload = jo.getString("payload");
                jo = new JSONObject(payload);
            }
            String serverId = EMPTY;
            if (!jo.isNull("server_id")) {
                serverId = jo.getString("server_id");
            } else {
                LogUtils.e(TAG, "server_id is null.");
            }
            String chaId = EMPTY;
            if (!jo.isNull("")) {
                chaId = jo.getString("");
            } else {
                LogUtils.e(TAG, "");
            }
            if (TextUtils.isEmpty(serverId) && TextUtils.isEmpty(chaId)) {
                LogUtils.e(TAG, "server_id and cha_id is null!");
                return EMPTY;
            }
            String data = String.format(Locale.US, "", serverId, chaId);
            // The combined string is encoded when it is short enough; otherwise a string built
            // from serverId alone is encoded instead.
            if (data.length() < MAX_RAW_ID_LENGTH) {
                data = obfuscate(data);
            } else {
                LogUtils.e(TAG, "chaId over the limit:" + chaId);
                data = obfuscate(String.format(Locale.US, "", serverId));
            }

            // An encoded result longer than MAX_ENCODED_ID_LENGTH gives EMPTY rather than an
            // over-long ID.
            if (data != null && data.length() > MAX_ENCODED_ID_LENGTH) {
                LogUtils.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                LogUtils.e(TAG, "serverId over the limit:" + serverId);
                LogUtils.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                return EMPTY;
            }
            return data;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return EMPTY;
    }

    public static class ObfuscatedIds {
        public String accountId;
        public String profileId;

        /**
         * Only logs whether each ID is empty, too long or usable; it changes and rejects nothing.
         */
        public void validate() {
            if (TextUtils.isEmpty(accountId)) {
                LogUtils.e(TAG, "accountId is null or empty.");
            } else if (accountId.length() > MAX_ENCODED_ID_LENGTH) {
                LogUtils.e(TAG, "accountId.length() > 64, " + accountId);
            } else {
                LogUtils.i(TAG, "accountId:" + accountId);
            }
            if (TextUtils.isEmpty(profileId)) {
                LogUtils.e(TAG, "profileId is null or empty.");
            } else if (profileId.length() > MAX_ENCODED_ID_LENGTH) {
                LogUtils.e(TAG, "profileId.length() > 64, " + profileId);
            } else {
                LogUtils.i(TAG, "profileId:" + profileId);
            }
        }
    }
}
