package com.garbelix.wrapper.util.backgroundcheck;

import android.content.res.Configuration;

import com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager;

/**
 * The multidex application with the activity count, handing the Application's callbacks to the
 * bridge.
 */
public class SDKMultiDexApplication extends GPCBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        GPCBridgeWrapperManager.getApplicationLifeCycleManager().onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GPCBridgeWrapperManager.getApplicationLifeCycleManager().onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GPCBridgeWrapperManager.getApplicationLifeCycleManager().onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        GPCBridgeWrapperManager.getApplicationLifeCycleManager().onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        GPCBridgeWrapperManager.getApplicationLifeCycleManager().onTrimMemory(level);
    }
}
