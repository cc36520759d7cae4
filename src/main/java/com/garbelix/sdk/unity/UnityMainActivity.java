/*
 * Forwards each of the Unity player activity's lifecycle, result and permission callbacks to the
 * bridge's activity lifecycle manager, always after the Unity superclass has handled it. The
 * manager is fetched afresh from GPCBridgeWrapperManager on every call, so whatever the bridge
 * holds at that moment receives the event.
 */
package com.garbelix.sdk.unity;

import android.content.Intent;
import android.os.Bundle;

import com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity. Hands every lifecycle callback to the bridge, which caches create,
 * start and resume until the game's scripts call postLifecycleCacheEvent.
 */
public class UnityMainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first in every override, so the Unity player has handled each callback before
        // the bridge's listeners see it.
        super.onCreate(savedInstanceState);
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getIntent() is the intent that launched the activity, not one delivered later through
        // onNewIntent, unless setIntent was called.
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onStart(this, getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onResume(this, getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onPause(this, getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onStop(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the newly delivered intent, because getIntent() would still return the launching
        // one.
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
