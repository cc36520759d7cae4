/*
 * Static factories that all go through create, so every reply carries the same three keys and data
 * is never null.
 */
package com.garbelix.wrapper.sdk.wrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON reply to an event: {"code":0,"message":"success","data":{...}} on success, code 1 for
 * data that isn't valid JSON, code 2 for an event nobody handles.
 */
public class WrapperResult {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_JSON_ERROR = 1;
    public static final int CODE_UNKNOWN_EVENT = 2;

    private static String create(int code, String message, JSONObject data) {
        try {
            // A null data becomes an empty object, e.g. createJSONErrorResult("bad") gives
            // {"code":1,"message":"bad","data":{}}; a null message drops its key.
            return new JSONObject().put("code", code).put("message", message)
                    .put("data", data == null ? new JSONObject() : data).toString();
        } catch (JSONException e) {
            // The keys are literals and the values are strings, ints or objects, so put has
            // nothing to reject; the checked exception becomes an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static String createSuccessResult(JSONObject data) {
        return create(CODE_SUCCESS, "success", data);
    }

    public static String createJSONErrorResult(String message) {
        return create(CODE_JSON_ERROR, message, null);
    }

    public static String createUnknownEventErrorResult(String eventName) {
        return create(CODE_UNKNOWN_EVENT, "unknown event: " + eventName, null);
    }
}
