/*
 * Mirrors the Application callbacks; onCreate receives the Application itself, and onTrimMemory
 * takes Android's trim level as an int.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.app.Application;
import android.content.res.Configuration;

/**
 * The Application's callbacks as the bridge hands them on.
 */
public interface IGPCBridgeUnityMainApplicationLifeCycle {
    void onCreate(Application application);

    void onConfigurationChanged(Configuration configuration);

    void onLowMemory();

    void onTerminate();

    void onTrimMemory(int level);
}
