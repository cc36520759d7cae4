package com.garbelix.wrapper.sdk.module.operations;

import android.app.Application;

import com.garbelix.operations.OperationsSDK;

/**
 * Starts the operations SDK with the game's Application.
 */
public class GPCUOperationsSDKWrapper {

    public static void onCreate(Application application) {
        OperationsSDK.sharedInstance().onCreate(application);
    }
}
