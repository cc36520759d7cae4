/*
 * Mirrors the Unity main activity's callbacks, adding the activity as a Context and an intent to
 * start, resume, pause, stop and new-intent.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The Unity main activity's callbacks as the bridge hands them on.
 */
public interface IGPCBridgeUnityMainActivityLifeCycle {
    /**
     * Gets only the saved state bundle, which Android passes as null on a fresh start.
     */
    void onCreate(Bundle savedInstanceState);

    void onStart(Context context, Intent intent);

    void onResume(Context context, Intent intent);

    void onPause(Context context, Intent intent);

    void onStop(Context context, Intent intent);

    /**
     * Receives the newly delivered intent rather than the activity's launching one.
     */
    void onNewIntent(Context context, Intent intent);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
