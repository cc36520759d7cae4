/*
 * Connects push handling to the Unity main activity's lifecycle callbacks. On resume it reads the
 * tapped notification's source, link and original data from the intent extras and caches them with
 * GPCLinkHelper. It clears that cache when there are no extras or reading them fails. Both
 * onResume and onNewIntent then pass the intent to GPCMessageMarker.openMessage.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.wrapper.sdk.bridge.IGPCBridgeUnityMainActivityLifeCycle;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

public class GPCPushUnityMainActivityLifeCycle implements IGPCBridgeUnityMainActivityLifeCycle {

    private static final String TAG = "GPCPushUnityMainActivityLifeCycle";

    @Override
    public void onNewIntent(Context context, Intent intent) {
        LogUtils.i(TAG, "onNewIntent");
        GPCMessageMarker.openMessage(context, intent);
    }

    /**
     * No push work happens at creation; the pause, start, stop, destroy, activity-result and
     * permission callbacks are likewise empty.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {

    }

    @Override
    public void onPause(Context context, Intent intent) {

    }

    @Override
    public void onResume(Context context, Intent intent) {
        try {
            LogUtils.i(TAG, "[GPCPush] intent.getExtras is null:" + (intent.getExtras() == null));
            if(intent.getExtras() != null) {
                // A present source int becomes its decimal string, so 3 gives "3"; without the key
                // the type is empty.
                String type = intent.getExtras().containsKey("source") ? "" + intent.getExtras().getInt("source") : "";
                // The link comes from "extra" when that key exists, otherwise from "button_extra";
                // if neither exists, Bundle.getString yields null.
                String link = intent.getExtras().containsKey("extra") ? intent.getExtras().getString("extra") : intent.getExtras().getString("button_extra");
                LogUtils.i(TAG, "[GPCPush] ButtonEvent => type : " + type + "," + "link : " + link);
                LogUtils.i(TAG, "[GPCPush] ButtonEvent => Extras : " + intent.getExtras().toString());
                Bundle originalData = intent.getExtras().getBundle("original_data");
                LogUtils.i(TAG, "[GPCPush] ButtonEvent => originalData : " + originalData);
                GPCLinkHelper.cacheLink(context, type, link, originalData);
            }
            else {
                GPCLinkHelper.clean();
            }
        } catch (Exception e) {
            // A null intent also ends up here, because calling getExtras on it throws, so the
            // cached link is cleared.
            LogUtils.w(TAG, "onResume", e);
            GPCLinkHelper.clean();
        }
        // Runs after the caching step on every path, including after an exception.
        GPCMessageMarker.openMessage(context, intent);
    }

    @Override
    public void onStart(Context context, Intent intent) {

    }

    @Override
    public void onStop(Context context, Intent intent) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
