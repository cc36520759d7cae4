/*
 * Throttles device registration: canRegister refuses a call made within 10 seconds of the last
 * accepted one only when game id, user id and push token all match it, and otherwise records the
 * new values and time. registerForciblyNextTime clears that record.
 */
package com.garbelix.wrapper.sdk.push.strategy;

import android.text.TextUtils;

/**
 * Control the time interval of device register, which not allow to repeatedly call within 10 seconds
 */
public class GPCSwitcherOfDeviceRegister {

    private static final long INTERVAL_OF_CAN_REPEATEDLY_REGISTER = 10 * 1000L;

    private String lastGameId = "";
    private String lastUserId = "";
    private String lastPushToken = "";
    private long lastRegisteredDatetime = 0L;

    private void cacheCurrentRegisteredInfo(String gameId, String userId, String pushToken, long currentRegisterDatetime) {
        lastGameId = gameId;
        lastUserId = userId;
        lastPushToken = pushToken;
        lastRegisteredDatetime = currentRegisterDatetime;
    }

    public boolean canRegister(String gameId, String userId, String pushToken) {
        long currentRegisterDatetime = System.currentTimeMillis();
        boolean canRegister = true;
        // Accepted at t=0, the same three values at t=9999 ms are refused and at t=10000 are
        // allowed; a changed token at t=1 is allowed.
        if (currentRegisterDatetime - lastRegisteredDatetime < INTERVAL_OF_CAN_REPEATEDLY_REGISTER && TextUtils.equals(gameId, lastGameId) && TextUtils.equals(userId, lastUserId) && TextUtils.equals(pushToken, lastPushToken)) {
            canRegister = false;
        }
        // Refused calls leave the record alone, so the window counts from the last accepted call.
        if (canRegister) cacheCurrentRegisteredInfo(gameId, userId, pushToken, currentRegisterDatetime);
        return canRegister;
    }

    public void registerForciblyNextTime() {
        lastGameId = "";
        lastUserId = "";
        lastPushToken = "";
        // With time 0 the elapsed time is far over 10 seconds, so the next check passes.
        lastRegisteredDatetime = 0L;
    }
}
