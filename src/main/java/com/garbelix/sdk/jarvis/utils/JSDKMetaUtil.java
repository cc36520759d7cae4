/*
 * Walks a fixed table of SDKs and reads each version reflectively from a static member, so nothing
 * here links against those SDKs at compile time. getJson then turns the result into an array of
 * name and version objects.
 */
package com.garbelix.sdk.jarvis.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDKs this app carries, read from their build constants: the game SDK, the network
 * diagnostics and the emulator checks. An SDK left out of the build is left out of the list.
 */
public class JSDKMetaUtil {
    /**
     * Each row is name, class and member. A member starting with "get" is called as a static
     * no-argument method; any other member is read as a static field.
     */
    private static final String[][] SDKS = {
            {"brateno", "com.brateno.BuildConfig", "SDK_VERSION_NAME"},
            {"cpd", "com.garbelix.wrapper.sdk.cpd.GPCCommandRunner", "VERSION"},
            {"jarvis-emulator", "com.garbelix.jarvis.emulator.EmulatorManager", "getVersion"},
    };

    /**
     * @param names the SDKs wanted, or null for all
     */
    public static List<JSDKMeta> getSDKMetas(Context context, List<String> names) {
        List<JSDKMeta> metas = new ArrayList<>();
        for (String[] sdk : SDKS) {
            // Names absent from the table never match anything, and results follow the table's
            // order, not the order of names.
            if (names != null && !names.contains(sdk[0])) {
                continue;
            }
            try {
                Class<?> type = Class.forName(sdk[1]);
                // Passing null works because the member is static. A missing class, method or
                // field, or a method that throws, surfaces as ReflectiveOperationException.
                Object version = sdk[2].startsWith("get") ? type.getMethod(sdk[2]).invoke(null) : type.getField(sdk[2]).get(null);
                // A null version becomes the string "null".
                metas.add(new JSDKMeta(sdk[0], String.valueOf(version)));
            } catch (ReflectiveOperationException ignored) {
                // not in this build
            }
        }
        return metas;
    }

    public static JSONArray getJson(List<JSDKMeta> metas) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSDKMeta meta : metas) {
            array.put(new JSONObject().put("name", meta.getName()).put("version", meta.getVersion()));
        }
        return array;
    }
}
