/*
 * Dispatches events from the game by name. One event reports three emulator checks read from
 * EmulatorManager. Another switches debug mode through WrapperRegisterCenter. Every other name
 * gets an unknown-event error. Each outcome, JSON failures included, reaches the caller as one
 * onComplete call carrying a WrapperResult string.
 */
package com.brimelix.emulator.impl;

import com.brimelix.emulator.Observer;
import com.brimelix.emulator.OnCompleteListener;
import com.brimelix.emulator.WrapperRegisterCenter;
import com.garbelix.jarvis.emulator.EmulatorManager;
import com.garbelix.wrapper.sdk.wrapper.WrapperResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers GET_EMULATOR_RESULT with the emulator checks ({"client":…, "native":…, "version":…}:
 * 1 emulator or x86, 0 device or arm, -1 unknown) and applies SET_EMULATOR_DEBUG ({"debug":true}).
 * Replies have the wrapper's JSON form.
 */
public class EmulatorWrapper implements Observer {
    public static final String GET_EMULATOR_RESULT = "GET_EMULATOR_RESULT";
    public static final String SET_EMULATOR_DEBUG = "SET_EMULATOR_DEBUG";

    @Override
    public void onNotification(String eventName, String data, OnCompleteListener listener) {
        // Without a listener nothing runs at all, so a debug setting sent with a null listener is
        // not applied either.
        if (listener == null) {
            return;
        }
        try {
            // The constant is on the left, so a null event name falls through to the unknown-event
            // reply instead of throwing.
            if (GET_EMULATOR_RESULT.equals(eventName)) {
                listener.onComplete(WrapperResult.createSuccessResult(new JSONObject()
                        .put("client", EmulatorManager.isEmulatorByClient())
                        .put("native", EmulatorManager.isEmulatorByLoadX86())
                        .put("version", EmulatorManager.getVersion())));
            } else if (SET_EMULATOR_DEBUG.equals(eventName)) {
                // The data must be a JSON object with a "debug" value that getBoolean can read.
                // Missing or unparsable data throws JSONException before setDebug runs, so the
                // setting stays as it was.
                WrapperRegisterCenter.setDebug(new JSONObject(data).getBoolean("debug"));
                // The reply reads EmulatorManager.isDebug() after the set, so it shows the state
                // as EmulatorManager sees it rather than echoing the request.
                listener.onComplete(WrapperResult.createSuccessResult(new JSONObject().put("debug", EmulatorManager.isDebug())));
            } else {
                listener.onComplete(WrapperResult.createUnknownEventErrorResult(eventName));
            }
        } catch (JSONException e) {
            // A JSON failure from either branch, whether building the reply or reading the data,
            // becomes a JSON error result carrying the exception's message.
            listener.onComplete(WrapperResult.createJSONErrorResult(e.getMessage()));
        }
    }
}
