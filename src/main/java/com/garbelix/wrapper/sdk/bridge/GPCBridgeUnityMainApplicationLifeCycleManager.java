/*
 * Does for the application's onCreate and onConfigurationChanged what the activity manager does
 * for activity callbacks. While the bridge is not ready, these two go into a
 * GPCBridgeApplicationLifeCycleCacheManager, and postLifecycleCacheEvent replays them to the
 * registered listeners. onLowMemory, onTerminate and onTrimMemory are never cached and reach only
 * the listeners present at call time. destroy empties the listener list but keeps the ready flag.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.app.Application;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GPCBridgeUnityMainApplicationLifeCycleManager implements IGPCBridgeUnityMainApplicationLifeCycle {
    private static final String TAG = "GPCBridgeUnityMainApplicationLifeCycleManager";
    private static GPCBridgeUnityMainApplicationLifeCycleManager instance;
    private GPCBridgeApplicationLifeCycleCacheManager cacheManager;
    private boolean initBridgeSuccess;
    private List<IGPCBridgeUnityMainApplicationLifeCycle> unityMainApplicationLifeCycles;

    private GPCBridgeUnityMainApplicationLifeCycleManager() {
        this.cacheManager = new GPCBridgeApplicationLifeCycleCacheManager();
        this.unityMainApplicationLifeCycles = new ArrayList<>();
    }

    public static synchronized GPCBridgeUnityMainApplicationLifeCycleManager sharedInstance() {
        if (instance == null) {
            instance = new GPCBridgeUnityMainApplicationLifeCycleManager();
        }
        return instance;
    }

    /**
     * A listener already present by equals is skipped, so each listener is called once per
     * callback, in registration order.
     */
    public void addLifeCycle(IGPCBridgeUnityMainApplicationLifeCycle lifeCycle) {
        if (!this.unityMainApplicationLifeCycles.contains(lifeCycle)) {
            this.unityMainApplicationLifeCycles.add(lifeCycle);
        }
    }

    public void destroy() {
        this.unityMainApplicationLifeCycles.clear();
    }

    /**
     * Before the bridge is ready, only the latest configuration is kept, so several changes before
     * the replay collapse into one call with the last Configuration.
     */
    public void onConfigurationChanged(Configuration configuration) {
        if (!this.initBridgeSuccess) {
            this.cacheManager.onConfigurationChanged(configuration);
        } else {
            Iterator<IGPCBridgeUnityMainApplicationLifeCycle> it = this.unityMainApplicationLifeCycles.iterator();
            while (it.hasNext()) {
                it.next().onConfigurationChanged(configuration);
            }
        }
    }

    /**
     * A null application is logged by the cache model but still stored, so the replay forwards
     * null to the listeners.
     */
    public void onCreate(Application application) {

        if (!this.initBridgeSuccess) {
            this.cacheManager.onCreate(application);
        } else {
            Iterator<IGPCBridgeUnityMainApplicationLifeCycle> it = this.unityMainApplicationLifeCycles.iterator();
            while (it.hasNext()) {
                it.next().onCreate(application);
            }
        }
    }

    public void onLowMemory() {
        Iterator<IGPCBridgeUnityMainApplicationLifeCycle> it = this.unityMainApplicationLifeCycles.iterator();
        while (it.hasNext()) {
            it.next().onLowMemory();
        }
    }

    public void onTerminate() {
        Iterator<IGPCBridgeUnityMainApplicationLifeCycle> it = this.unityMainApplicationLifeCycles.iterator();
        while (it.hasNext()) {
            it.next().onTerminate();
        }
    }

    public void onTrimMemory(int level) {
        Iterator<IGPCBridgeUnityMainApplicationLifeCycle> it = this.unityMainApplicationLifeCycles.iterator();
        while (it.hasNext()) {
            it.next().onTrimMemory(level);
        }
    }

    /**
     * The flag is raised first so the replayed calls forward instead of caching again. onCreate is
     * replayed before the configuration change, and a second call does nothing.
     */
    public void postLifecycleCacheEvent() {
        LogUtils.i(TAG, "postLifecycleCacheEvent");
        if (!this.initBridgeSuccess) {
            this.initBridgeSuccess = true;

            LogUtils.i(TAG, "postLifecycleCacheEvent : post");

            if (this.cacheManager.onCreateModel != null) {
                onCreate(this.cacheManager.onCreateModel.application);
            }

            if (this.cacheManager.onConfigurationChangedModel != null) {
                onConfigurationChanged(this.cacheManager.onConfigurationChangedModel.configuration);
            }

            this.cacheManager.clearCache();
        }
    }

    /**
     * A listener that is not in the list is ignored.
     */
    public void removeLifeCycle(IGPCBridgeUnityMainApplicationLifeCycle lifeCycle) {
        if (this.unityMainApplicationLifeCycles.contains(lifeCycle)) {
            this.unityMainApplicationLifeCycles.remove(lifeCycle);
        }
    }
}
