package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one notification link in the private preferences file "remote_notification_link", holding
 * its type, the link and the original payload as a JSON string. cacheLink writes through the
 * Context it is given. The readers and clean go through UnityPlayer.currentActivity, so they need
 * a current activity. Each cacheLink overwrites the previous entry. clean writes empty strings, so
 * afterwards every getter returns what it returns when nothing was cached.
 */
public class GPCLinkHelper {
    private static final String LINK_INFO_CACHE_FILE_NAME = "remote_notification_link";
    private static final String LINK = "link";
    private static final String TYPE = "type";
    private static final String ORIGINAL_DATA = "original_data";
    private static final String TAG = "GPCLinkHelper";


    /**
     * A null originData stores an empty string, and getOriginalData then returns null.
     */
    public static void cacheLink(Context context, String type, String link, Bundle originData) {
        SharedPreferences shp = context.getSharedPreferences(LINK_INFO_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putString(TYPE, type).putString(LINK, link);


        String customString = "";

        if (originData != null) {

            JSONObject customJsonObject = new JSONObject();

            try {
                // Bundle values are put into the JSON object as they are. If put throws a
                // JSONException, customString stays empty and the partly built object is dropped.
                for (String key : originData.keySet()) {
                    customJsonObject.put(key, originData.get(key));
                }
                customString = customJsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.putString(ORIGINAL_DATA, customString);
        // commit writes synchronously, so a read right after this sees the new values.
        editor.commit();

    }

    public static String getType() {
        SharedPreferences shp = UnityPlayer.currentActivity.getSharedPreferences(LINK_INFO_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        return shp.getString(TYPE, "");
    }

    public static String getLink() {
        SharedPreferences shp = UnityPlayer.currentActivity.getSharedPreferences(LINK_INFO_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        return shp.getString(LINK, "");
    }

    /**
     * Returns null instead of an empty string when no payload is cached or after clean.
     */
    public static String getOriginalData() {
        SharedPreferences shp = UnityPlayer.currentActivity.getSharedPreferences(LINK_INFO_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        String customString = shp.getString(ORIGINAL_DATA, "");
        if (customString != null && customString.length() > 0) {
            return customString;
        }
        return null;

    }

    /**
     * Returns an empty string for a missing key, a JSON null or unparsable data. getString turns
     * non-string values into text: with {"id":7} cached, getCustomValue("id") returns "7".
     */
    public static String getCustomValue(String key) {
        SharedPreferences shp = UnityPlayer.currentActivity.getSharedPreferences(LINK_INFO_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        String customString = shp.getString(ORIGINAL_DATA, "");

        if (customString != null && customString.length() > 0) {

            JSONObject customJson;
            try {
                customJson = new JSONObject(customString);
                if (!customJson.isNull(key))
                    return customJson.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return "";
    }

    public static void clean() {
        LogUtils.d(TAG, "clean");
        SharedPreferences shp = UnityPlayer.currentActivity.getSharedPreferences(LINK_INFO_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putString(TYPE, "").putString(LINK, "").putString(ORIGINAL_DATA, "");
        editor.commit();
    }
}
