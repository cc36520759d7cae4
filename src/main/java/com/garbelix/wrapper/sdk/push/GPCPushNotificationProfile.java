/*
 * Keeps push-registration state in one LocalStorage store: user id, registration id, game id, app
 * version, a custom-handling flag and the time of the last registration. Callers write the ids and
 * the version together through storePushNotificationInfos, which also stamps the registration
 * time. Later they read each value back, or ask isExpire whether more than a day has passed since
 * that stamp. Each setter is synchronized on the instance; the getters are not.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;

import com.garbelix.wrapper.util.LocalStorage;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.sdk.module.operations.UtilTool;

public class GPCPushNotificationProfile {

    private static final String TAG = "PushNotificationProfile";

    /**
     * The store name and the user-id key below are both built from UtilTool.getConcealWord(), so
     * changing that value points the profile at a different store and key.
     */
    private static final String GPC_PUSH_NOTIFICATION_PROFILE_NAME =
        UtilTool.getConcealWord() + "_push_storage_message";

    private static final String USERID_KEY = UtilTool.getConcealWord() + "Id";
    private static final String REGID = "regId";
    private static final String APP_VERSION = "appVersion";
    private static final String REGISTER_TIMESTAMP = "last_register_timestamp";
    private static final String PUSH_MESSAGE_HANDLE_FLAG = "pushMessageHandleFlag";
    private static final String GAMEID = "game_id";
    /**
     * Registration lifetime in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long EXPIRE_TIMESTAMP = 86400000L; /* 24hr */

    private LocalStorage storage;

    public GPCPushNotificationProfile(Context context) {
        storage = new LocalStorage(context, GPC_PUSH_NOTIFICATION_PROFILE_NAME);
    }

    private long currentRegisterTimestamp() {
        return storage.readLong(REGISTER_TIMESTAMP);
    }

    private synchronized void setRegisterTimestamp(long currentTimeStamp) {
        storage.writeLong(REGISTER_TIMESTAMP, currentTimeStamp);
    }


    public int currentAppVersion() {
        return storage.readInt(APP_VERSION);
    }

    public String currentGameId() {
        return storage.readString(GAMEID);
    }

    public String currentRegId() {
        return storage.readString(REGID);
    }

    public String currentUserId() {
        return storage.readString(USERID_KEY);
    }

    public boolean isCustomHandleMessage() {
        return storage.readBoolean(PUSH_MESSAGE_HANDLE_FLAG);
    }

    /**
     * True only when strictly more than 24 hours have passed since the stored registration time: a
     * stamp 25 hours old gives a difference of 90,000,000, which exceeds the limit, while exactly
     * 86,400,000 does not.
     */
    public boolean isExpire() {
        long currentTimeStamp = System.currentTimeMillis();
        LogUtils.i(TAG, "currentTimeMillis - currentRegisterTimestamp() = " + (currentTimeStamp - currentRegisterTimestamp()));
        return (currentTimeStamp - currentRegisterTimestamp()) > EXPIRE_TIMESTAMP;
    }

    public synchronized void setAppVersion(int appVersion) {
        storage.writeInt(APP_VERSION, appVersion);
    }

    public synchronized void setCustomHandleMessageFlag(boolean flag) {
        storage.writeBoolean(PUSH_MESSAGE_HANDLE_FLAG, flag);
    }

    /**
     * Null becomes an empty string, so a null game id is never written; the stored value is read
     * back and logged after the write.
     */
    public synchronized void setGameId(String gameId) {
        if (gameId == null) {
            gameId = "";
        }
        storage.writeString(GAMEID, "" + gameId);
        LogUtils.i(TAG, "GameId:" + storage.readString(GAMEID));
    }

    /**
     * As with the game id and user id, a null registration id is stored as an empty string.
     */
    public synchronized void setRegId(String regId) {
        if (regId == null) {
            regId = "";
        }
        storage.writeString(REGID, regId);
    }

    public synchronized void setUserId(String userId) {
        if (userId == null) {
            userId = "";
        }
        storage.writeString(USERID_KEY, userId);
    }

    public void storePushNotificationInfos(String userId, String regId, String gameID, int appVersion) {
        setUserId(userId);
        setRegId(regId);
        setGameId(gameID);
        setAppVersion(appVersion);
        // The timestamp is written last, with the current time, so isExpire measures the day from
        // this call.
        setRegisterTimestamp(System.currentTimeMillis());
    }
}
