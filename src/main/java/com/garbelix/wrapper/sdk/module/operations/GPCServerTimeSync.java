/*
 * Broadcasts a time-correction message that pairs a server timestamp with the device's
 * elapsed-since-boot clock, read at the moment of the call. Both public methods read that clock,
 * take the current Unity activity as the sending context and go through sendBroadcastReceiver.
 * They differ only in the _type value, which is time_sync or primary_app_config_notification.
 */
package com.garbelix.wrapper.sdk.module.operations;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Time synchronization manager
 */
public class GPCServerTimeSync {

    private static final String TAG = "GPCTimeSyncManager";
    private static final String TIME_SYNC = "time_sync"; //Correct the basic communication for the time
    private static final String PRIMARY_APP_CONFIG_NOTIFICATION_NAME = "primary_app_config_notification"; //Basic data for time correction

    /**
     * Common boadcast
     * @param context, context
     * @param serverTimestamp server's time
     * @param underDeviceStandbyTime client's time
     * @param metaConfig metaConfig
     * @param _type notification type
     */
    private static void sendBroadcastReceiver(Context context,
                                              long serverTimestamp,
                                              long underDeviceStandbyTime,
                                              String metaConfig,
                                              String _type){
        // The payload travels as one JSON string in the data extra, with a format marker v of 1. A
        // JSONException is only logged, so a partly filled object is still sent.
        Intent intent = new Intent("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("v", "1");
            jsonObject.put("serverTimestamp", serverTimestamp);
            jsonObject.put("underDeviceStandbyTime", underDeviceStandbyTime);
            jsonObject.put("metaConfig", metaConfig);
            jsonObject.put("_type", _type);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        intent.putExtra("data", jsonObject.toString());
        context.sendBroadcast(intent);
    }

    public static void syncTime(long serverTimestamp, String metaConfig){
        Context context = UnityPlayer.currentActivity;
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // difference between two readings is real elapsed time. For example, readings of 5000 at
        // sync and 8000 later mean 3000 ms have passed.
        long underDeviceStandbyTime = SystemClock.elapsedRealtime();
        sendBroadcastReceiver(context, serverTimestamp, underDeviceStandbyTime, metaConfig, TIME_SYNC);
    }

    public static void syncTimeFromPrimaryConfig(long serverTimestamp, String metaConfig){
        Context context = UnityPlayer.currentActivity;
        long underDeviceStandbyTime = SystemClock.elapsedRealtime();
        sendBroadcastReceiver(context, serverTimestamp, underDeviceStandbyTime, metaConfig, PRIMARY_APP_CONFIG_NOTIFICATION_NAME);
    }
}
