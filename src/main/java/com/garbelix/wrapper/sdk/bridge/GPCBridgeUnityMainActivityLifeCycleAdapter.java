/*
 * Implements every activity lifecycle callback as an empty method, so a subclass, such as the
 * operations wrapper's, overrides only what it needs.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A listener that ignores every callback; subclasses override the ones they need.
 */
public abstract class GPCBridgeUnityMainActivityLifeCycleAdapter implements IGPCBridgeUnityMainActivityLifeCycle {
    /**
     * onCreate and onDestroy get no Context, unlike the other lifecycle callbacks.
     */
    public void onCreate(Bundle savedInstanceState) {}

    public void onStart(Context context, Intent intent) {}

    public void onResume(Context context, Intent intent) {}

    public void onPause(Context context, Intent intent) {}

    public void onStop(Context context, Intent intent) {}

    public void onNewIntent(Context context, Intent intent) {}

    public void onDestroy() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
