/*
 * Collects app, device, hardware, locale, network and software facts into one flat JSON object.
 * Each section method writes into the object passed in and returns it; value creates a fresh
 * object and runs the sections in order. Most fields go through the overloaded put helpers, which
 * replace missing or out-of-range values with the string "N/A" and store numbers as strings. value
 * wraps each section in its own try, so a failure in one still lets the later sections run.
 * sdksParts is separate: it returns an array and is not called by value.
 */
package com.garbelix.sdk.jarvis.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.jarvis.utils.JDeviceUtil;
import com.garbelix.sdk.jarvis.utils.JLogUtils;
import com.garbelix.sdk.jarvis.utils.JNetworkUtils;
import com.garbelix.sdk.jarvis.utils.JNotchScreenUtils;
import com.garbelix.sdk.jarvis.utils.JSDKMeta;
import com.garbelix.sdk.jarvis.utils.JSDKMetaUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JECHelper {
    private final static String TAG = "JECHelper";
    /**
     * Placeholder the put helpers write for missing, empty or out-of-range values.
     */
    private final static String NA = "N/A";

    /**
     * Writes through json.put directly, so unlike the put helpers an empty value is not replaced
     * by N/A; an exception is logged and keeps the fields written before it.
     */
    public static JSONObject appParts(Context context, JSONObject json) {
        try {
            String appPackageName = JDeviceUtil.getAppPackageName(context);
            json.put("app_id", appPackageName);
            json.put("app_store_id", appPackageName);
            json.put("app_version_name", JDeviceUtil.getAppVersionName(context));
            // Concatenation with "" stores the version code as a string, matching the helpers'
            // format.
            json.put("app_version_code", "" + JDeviceUtil.getAppVersionCode(context));
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }

        return json;
    }

    /**
     * Build values that are null or empty become N/A through the string overload.
     */
    public static JSONObject deviceParts(Context context, JSONObject json) {
        put(json, "device_model_name", Build.MODEL);
        put(json, "device_brand_name", Build.BRAND);
        put(json, "device_platform_name", "android");
        return json;
    }

    public static JSONObject hardwareParts(Context context, Activity activity, JSONObject json) {
        // Each value goes through the put overload matching its type: an int is N/A only when
        // negative, a long or double also when zero.
        try {
            put(json, "battery_capacity_number", JDeviceUtil.getBatteryCapacity(context));
            put(json, "cpu_cores_number", JDeviceUtil.getCPUNumCores());
            put(json, "cpu_basic_frequency_number", JDeviceUtil.getCPUMaxFreqKHz());
            put(json, "cpu_name", JDeviceUtil.getCPUName());
            put(json, "ram_size_number", JDeviceUtil.getTotalMemory(context));
            put(json, "onboard_storage_size_number", JDeviceUtil.getSystemTotalStorageSize());
            put(json, "external_storage_size_number", JDeviceUtil.getExternalTotalStorageSize());
            JSONArray jsonArray = new JSONArray();
            // Logical size needs an Activity; without one the two -1 entries become "N/A","N/A".
            if (activity != null) {
                put(jsonArray, JDeviceUtil.getSystemScreenWidth(activity));
                put(jsonArray, JDeviceUtil.getSystemScreenHeight(activity));
            } else {
                put(jsonArray, -1);
                put(jsonArray, -1);
            }
            // Stored as JSON text such as ["1080","2340"], not as a nested array.
            json.put("screen_logical_resolution_value", jsonArray.toString());

            jsonArray = new JSONArray();
            put(jsonArray, JDeviceUtil.getRealScreenWidth(context));
            put(jsonArray, JDeviceUtil.getRealScreenHeight(context));
            json.put("screen_physical_resolution_value", jsonArray.toString());

            put(json, "screen_size_number", JDeviceUtil.getScreenSize(context));
            put(json, "screen_dpi_number", JDeviceUtil.getScreenDensityDpi(context));

            // Without an Activity neither screen_cutouts key is written, only a warning logged.
            if (activity != null) {
                boolean isNotchScreen = JNotchScreenUtils.Companion.isNotchScreen(activity);
                if (isNotchScreen) {
                    put(json, "screen_cutouts_value", 1);
                    jsonArray = new JSONArray();
                    Rect rect = JNotchScreenUtils.Companion.getNotchScreenRect(activity);
                    if (rect != null) {
                        // Inset order is top, bottom, left, right.
                        put(jsonArray, rect.top);
                        put(jsonArray, rect.bottom);
                        put(jsonArray, rect.left);
                        put(jsonArray, rect.right);
                    } else {
                        // Four -1 entries become four N/A strings when no cutout rectangle is
                        // returned.
                        put(jsonArray, -1);
                        put(jsonArray, -1);
                        put(jsonArray, -1);
                        put(jsonArray, -1);
                    }
                    json.put("screen_cutouts_safe_inset_value", jsonArray.toString());
                } else {
                    put(json, "screen_cutouts_value", 0);
                }
            } else {
                JLogUtils.w(TAG, "activity is null.");
            }
        } catch (JSONException e) {
            JLogUtils.d(TAG, "", e);
        }
        return json;
    }

    public static JSONObject preferenceParts(Context context, JSONObject json) {
        try {
            // Locale.toString gives a form such as en_US.
            put(json, "user_locale_identifier", JDeviceUtil.getLocale().toString());

            // Own try so a cellular lookup failure is logged separately; user_cellulars is left
            // out when the type is empty and otherwise holds one-element JSON text like
            // [{"type":"..."}].
            try {
                String cellularType = JNetworkUtils.getCellularType(context);
                if (!TextUtils.isEmpty(cellularType)) {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    put(jsonObject, "type", cellularType);
                    jsonArray.put(jsonObject);
                    put(json, "user_cellulars", jsonArray.toString());
                }
            } catch (Exception e) {
                JLogUtils.d(TAG, "", e);
            }
        } catch (Exception e) {
            JLogUtils.d(TAG, "", e);
        }
        return json;
    }

    /**
     * Negative becomes N/A, while zero is kept as "0".
     */
    protected static void put(JSONArray jsonArray, int value) {
        if (value < 0) {
            jsonArray.put(NA);
        } else {
            jsonArray.put("" + value);
        }
    }

    /**
     * Zero or negative becomes N/A; otherwise two decimals with US symbols so the separator is
     * always a dot, e.g. 3.14159 gives "3.14" and 5.5 gives "5.50".
     */
    protected static void put(JSONObject json, String key, double value) {
        if (value <= 0) {
            put(json, key, NA);
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            put(json, key, decimalFormat.format(value));
        }
    }

    /**
     * Zero is kept, so flags such as android_is_rooted can be "0"; only negatives become N/A.
     */
    protected static void put(JSONObject json, String key, int value) {
        if (value < 0) {
            put(json, key, NA);
        } else {
            put(json, key, "" + value);
        }
    }

    /**
     * Unlike the int overload, zero also becomes N/A here.
     */
    protected static void put(JSONObject json, String key, long value) {
        if (value <= 0) {
            put(json, key, NA);
        } else {
            put(json, key, "" + value);
        }
    }

    /**
     * Null or empty becomes N/A; a failed put is logged with its key and otherwise ignored.
     */
    protected static void put(JSONObject json, String key, String value) {
        if (value == null || "".equals(value)) {
            value = NA;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "key:" + key, e);
        }
    }

    /**
     * No N/A substitution for arrays; the value is stored as given.
     */
    protected static void put(JSONObject json, String key, JSONArray value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "key:" + key, e);
        }
    }

    protected static void put(JSONObject json, String key, JSONObject value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "key:" + key, e);
        }
    }

    public static JSONArray sdksParts(Context context) {
        // Starts empty, so a JSONException from getJson yields an empty array; getSDKMetas sits
        // outside the try, so its exceptions reach the caller.
        JSONArray jsonArray = new JSONArray();
        List<JSDKMeta> metas = JSDKMetaUtil.getSDKMetas(context, null);
        try {
            jsonArray = JSDKMetaUtil.getJson(metas);
        } catch (JSONException e) {
            JLogUtils.e(TAG, "", e);
        }
        return jsonArray;
    }

    public static JSONObject softwareParts(Context context, JSONObject json) {
        try {
            put(json, "android_version_name", Build.VERSION.RELEASE);
            put(json, "android_version_code", Build.VERSION.SDK_INT);
            // Uses the int overload so a non-rooted device records "0" rather than N/A.
            if (JDeviceUtil.isDeviceRooted()) {
                put(json, "android_is_rooted", 1);
            } else {
                put(json, "android_is_rooted", 0);
            }
            put(json, "opengl_es_version_name", JDeviceUtil.getGLEsVersion(context));
        } catch (Exception e) {
            JLogUtils.d(TAG, "", e);
        }

        return json;
    }

    /**
     * Sections run in a fixed order into one new object; each try means a section that throws
     * leaves its earlier fields in place and the rest still run.
     */
    public static JSONObject value(Context context, Activity activity) {
        JSONObject json = new JSONObject();

        try {
            appParts(context, json);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }
        try {
            deviceParts(context, json);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }
        try {
            hardwareParts(context, activity, json);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }
        try {
            preferenceParts(context, json);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }
        try {
            softwareParts(context, json);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }

        return json;
    }
}
