/*
 * Starts the operations SDK and registers a bridge lifecycle adapter that forwards the activity's
 * results and permission results to the SDK's ticket service.
 */
package com.garbelix.wrapper.sdk.module.operations;

import android.app.Application;
import android.content.Intent;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivityLifeCycleAdapter;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager;

/**
 * Starts the operations SDK with the game's Application and hands the Unity activity's results on
 * to its TsH panel.
 */
public class GPCUOperationsSDKWrapper {

    public static void onCreate(Application application) {
        // The SDK is started before the adapter is registered, so no forwarded result reaches it
        // before onCreate has run.
        OperationsSDK.sharedInstance().onCreate(application);
        // Each call registers another adapter, so calling onCreate twice forwards every result
        // twice.
        GPCBridgeWrapperManager.addUnityMainActivityLifeCycle(new GPCBridgeUnityMainActivityLifeCycleAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                OperationsSDK.sharedInstance().ticketService().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                OperationsSDK.sharedInstance().ticketService().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
    }
}
