/*
 * Keeps the latest activity onCreate, onStart and onResume arguments so
 * GPCBridgeUnityMainActivityLifeCycleManager can replay them once the bridge is ready. A repeated
 * call overwrites the model for its event, so only the last bundle, or the last context and intent
 * pair, is kept. clearCache empties all three after the replay.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class GPCBridgeLifeCycleCacheManager {
    private static final String TAG = "GPCBridgeLifeCycleCacheManager";
    public GPCBridgeLifeCycleCacheModel onCreateModel;
    public GPCBridgeLifeCycleCacheModel onStartModel;
    public GPCBridgeLifeCycleCacheModel onResumeModel;

    public GPCBridgeLifeCycleCacheManager() {}

    public void clearCache() {
        LogUtils.d("ClearCache");

        this.onCreateModel = null;
        this.onStartModel = null;
        this.onResumeModel = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate");

        this.onCreateModel = new GPCBridgeLifeCycleCacheModel(savedInstanceState);
    }

    public void onResume(Context context, Intent intent) {
        LogUtils.d(TAG,"onResume");

        this.onResumeModel = new GPCBridgeLifeCycleCacheModel(context, intent);
    }

    public void onStart(Context context, Intent intent) {
        LogUtils.d(TAG,"onStart");

        this.onStartModel = new GPCBridgeLifeCycleCacheModel(context, intent);
    }


    /**
     * The bundle constructor serves onCreate, and the context and intent constructor serves
     * onStart and onResume; fields the chosen constructor does not set stay null.
     */
    public class GPCBridgeLifeCycleCacheModel {
        public Bundle bundle;

        public Context context;

        public Intent intent;

        public GPCBridgeLifeCycleCacheModel(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        public GPCBridgeLifeCycleCacheModel(Bundle savedInstanceState) {
            this.bundle = savedInstanceState;
        }
    }
}
