/*
 * Static facade over the activity and application lifecycle singletons. Through it, callers can
 * register listeners, trigger the replay of cached events and tear down without touching either
 * manager directly. Every method fetches the singleton on each call, which creates it on first
 * use.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.util.Log;

public class GPCBridgeWrapperManager {
    private static String TAG = "GPCBridgeWrapperManager";

    public static void addUnityMainActivityLifeCycle(IGPCBridgeUnityMainActivityLifeCycle lifeCycle) {
        GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().addLifeCycle(lifeCycle);
    }

    public static void addUnityMainApplicationLifeCycle(IGPCBridgeUnityMainApplicationLifeCycle lifeCycle) {
        GPCBridgeUnityMainApplicationLifeCycleManager.sharedInstance().addLifeCycle(lifeCycle);
    }

    /**
     * Only the listener lists are cleared; both singletons stay alive and keep their ready flags.
     */
    public static void destroy() {
        GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().destroy();
        GPCBridgeUnityMainApplicationLifeCycleManager.sharedInstance().destroy();
    }

    public static GPCBridgeUnityMainActivityLifeCycleManager getActivityLifeCycleManager() {
        return GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance();
    }

    public static GPCBridgeUnityMainApplicationLifeCycleManager getApplicationLifeCycleManager() {
        return GPCBridgeUnityMainApplicationLifeCycleManager.sharedInstance();
    }

    /**
     * Replays the activity's cached callbacks before the application's, so a listener registered
     * with both gets the activity onCreate before the application onCreate. Each manager replays
     * at most once.
     */
    public static void postLifecycleCacheEvent() {
        Log.i(TAG, "postLifecycleCacheEvent");
        GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().postLifecycleCacheEvent();
        GPCBridgeUnityMainApplicationLifeCycleManager.sharedInstance().postLifecycleCacheEvent();
    }

    public static void removeUnityMainActivityLifeCycle(IGPCBridgeUnityMainActivityLifeCycle lifeCycle) {
        GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().removeLifeCycle(lifeCycle);
    }

    public static void removeUnityMainApplicationLifeCycle(IGPCBridgeUnityMainApplicationLifeCycle lifeCycle) {
        GPCBridgeUnityMainApplicationLifeCycleManager.sharedInstance().removeLifeCycle(lifeCycle);
    }
}
