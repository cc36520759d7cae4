/*
 * Keeps the latest Application onCreate and onConfigurationChanged arguments so
 * GPCBridgeUnityMainApplicationLifeCycleManager can replay them once the bridge is ready. Each
 * call replaces the stored model for its event, so only the last one survives. clearCache drops
 * both after the replay.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.app.Application;
import android.content.res.Configuration;

public class GPCBridgeApplicationLifeCycleCacheManager {
    private static final String TAG = "GPCBridgeApplicationLifeCycleCacheManager";
    public GPCBridgeApplicationLifeCycleCacheModel onConfigurationChangedModel;
    public GPCBridgeApplicationLifeCycleCacheModel onCreateModel;

    public GPCBridgeApplicationLifeCycleCacheManager(){}

    public void clearCache() {
        LogUtils.d("ClearCache");

        this.onCreateModel = null;
        this.onConfigurationChangedModel = null;
    }

    public void onConfigurationChanged(Configuration configuration) {
        LogUtils.d(TAG,"onConfigurationChanged");

        this.onConfigurationChangedModel = new GPCBridgeApplicationLifeCycleCacheModel(configuration);
    }

    public void onCreate(Application application) {
        LogUtils.d(TAG, "onCreate");

        this.onCreateModel = new GPCBridgeApplicationLifeCycleCacheModel(application);
    }

    /**
     * Each constructor fills one field and leaves the other null, so what a model means comes from
     * which manager field holds it. Being an inner class, it needs an enclosing manager instance.
     */
    public class GPCBridgeApplicationLifeCycleCacheModel {
        public Application application;
        public Configuration configuration;

        public GPCBridgeApplicationLifeCycleCacheModel(Application application) {
            if (application == null) {
                LogUtils.d(TAG,"GPCBridgeApplicationLifeCycleCacheModel application is null");
            }

            this.application = application;
        }

        public GPCBridgeApplicationLifeCycleCacheModel(Configuration configuration) {
            this.configuration = configuration;
        }
    }
}
