/*
 * Passes the Unity main activity's lifecycle callbacks on to registered listeners through a
 * process-wide singleton, holding back the startup callbacks until the bridge is ready. Until
 * postLifecycleCacheEvent runs, onCreate, onStart and onResume are stored in a
 * GPCBridgeLifeCycleCacheManager instead of being forwarded. All other callbacks go straight to
 * whatever listeners are registered at that moment. postLifecycleCacheEvent then marks the bridge
 * ready and replays the stored calls in create, start, resume order. Listeners should therefore be
 * added before it is called.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GPCBridgeUnityMainActivityLifeCycleManager implements IGPCBridgeUnityMainActivityLifeCycle {
    private static final String TAG = "GPCBridgeUnityMainActivityLifeCycleManager";
    private static GPCBridgeUnityMainActivityLifeCycleManager instance;
    private GPCBridgeLifeCycleCacheManager cacheManager;
    /**
     * False until postLifecycleCacheEvent runs. It decides between caching and forwarding in
     * onCreate, onStart and onResume, and nothing here sets it back to false.
     */
    private boolean initBridgeSuccess;
    private List<IGPCBridgeUnityMainActivityLifeCycle> unityMainActivityLifeCycles;

    private GPCBridgeUnityMainActivityLifeCycleManager() {
        this.cacheManager = new GPCBridgeLifeCycleCacheManager();
        this.unityMainActivityLifeCycles = new ArrayList<>();
    }

    /**
     * Prints one line to standard output for each method declared on the object's runtime class,
     * not counting inherited ones. Each line shows the modifiers, return type, name and
     * comma-separated parameter types; for example, a public onStart taking a Context and an
     * Intent prints public void onStart(Context, Intent).
     */
    public static void printMethodSignatures(Object obj) {
        for (Method method : obj.getClass().getDeclaredMethods()) {
            // Access modifiers, e.g. private, static, final
            String methodType = Modifier.toString(method.getModifiers());
            String returnType = method.getReturnType().getSimpleName();
            String methodName = method.getName();
            Class<?>[] parameterTypes = method.getParameterTypes();
            StringBuilder parameterTypeStr = new StringBuilder();
            for (int i = 0 ; i < parameterTypes.length;i++){
                parameterTypeStr.append(parameterTypes[i].getSimpleName());
                if ( i < parameterTypes.length -1){
                    parameterTypeStr.append(", ");
                }
            }
            System.out.println(methodType + " "+returnType + " "+ methodName + "("+parameterTypeStr + ")");
        }
    }

    public static synchronized GPCBridgeUnityMainActivityLifeCycleManager sharedInstance() {
        if (instance == null) {
            instance = new GPCBridgeUnityMainActivityLifeCycleManager();
        }
        return instance;
    }

    /**
     * Duplicates by equals are skipped, so a listener registered twice still receives each
     * callback once; listeners are called in registration order.
     */
    public void addLifeCycle(IGPCBridgeUnityMainActivityLifeCycle lifeCycle) {
        if (!this.unityMainActivityLifeCycles.contains(lifeCycle)) {
            this.unityMainActivityLifeCycles.add(lifeCycle);
        }
    }

    /**
     * Removes all listeners but leaves initBridgeSuccess and the cache as they are.
     */
    public void destroy() {
        this.unityMainActivityLifeCycles.clear();
    }

    /**
     * This callback is never cached: before the bridge is ready it reaches only the listeners
     * already registered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<IGPCBridgeUnityMainActivityLifeCycle> it = this.unityMainActivityLifeCycles.iterator();
        while (it.hasNext()) {
            it.next().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Before the bridge is ready, the bundle replaces any earlier cached one, so only the latest
     * onCreate is replayed.
     */
    public void onCreate(Bundle savedInstanceState) {

        if (!this.initBridgeSuccess) {
            this.cacheManager.onCreate(savedInstanceState);
        } else {
            Iterator<IGPCBridgeUnityMainActivityLifeCycle> it = this.unityMainActivityLifeCycles.iterator();
            while (it.hasNext()) {
                it.next().onCreate(savedInstanceState);
            }
        }
    }

    public void onDestroy() {
        Iterator<IGPCBridgeUnityMainActivityLifeCycle> it = this.unityMainActivityLifeCycles.iterator();
        while (it.hasNext()) {
            it.next().onDestroy();
        }
    }

    public void onNewIntent(Context context, Intent intent) {
        Iterator<IGPCBridgeUnityMainActivityLifeCycle> it = this.unityMainActivityLifeCycles.iterator();
        while (it.hasNext()) {
            it.next().onNewIntent(context, intent);
        }
    }

    public void onPause(Context context, Intent intent) {
        Iterator<IGPCBridgeUnityMainActivityLifeCycle> it = this.unityMainActivityLifeCycles.iterator();
        while (it.hasNext()) {
            it.next().onPause(context, intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Iterator<IGPCBridgeUnityMainActivityLifeCycle> it = this.unityMainActivityLifeCycles.iterator();
        while (it.hasNext()) {
            it.next().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Example before the bridge is ready: onResume with intent A, then onPause, then onResume with
     * intent B leaves only B cached. Meanwhile onPause has already gone to the current listeners.
     * The replay later delivers a single onResume with B.
     */
    public void onResume(Context context, Intent intent) {

        if (!this.initBridgeSuccess) {
            this.cacheManager.onResume(context, intent);
        } else {
            Iterator<IGPCBridgeUnityMainActivityLifeCycle> it = this.unityMainActivityLifeCycles.iterator();
            while (it.hasNext()) {
                it.next().onResume(context, intent);
            }
        }
    }

    public void onStart(Context context, Intent intent) {

        if (!this.initBridgeSuccess) {
            this.cacheManager.onStart(context, intent);
        } else {
            Iterator<IGPCBridgeUnityMainActivityLifeCycle> it = this.unityMainActivityLifeCycles.iterator();
            while (it.hasNext()) {
                it.next().onStart(context, intent);
            }
        }
    }

    public void onStop(Context context, Intent intent) {
        Iterator<IGPCBridgeUnityMainActivityLifeCycle> it = this.unityMainActivityLifeCycles.iterator();
        while (it.hasNext()) {
            it.next().onStop(context, intent);
        }
    }

    /**
     * Runs at most once. The flag is set before replaying so that the nested onCreate, onStart and
     * onResume calls take their forwarding branch. If the flag were set afterwards, the replay
     * would just refill the cache and the listeners would get nothing.
     */
    public void postLifecycleCacheEvent() {
        LogUtils.i(TAG, "postLifecycleCacheEvent");
        if (!this.initBridgeSuccess) {
            this.initBridgeSuccess = true;

            LogUtils.i(TAG, "postLifecycleCacheEvent : post");

            if (this.cacheManager.onCreateModel != null) {
                onCreate(this.cacheManager.onCreateModel.bundle);
            }

            if (this.cacheManager.onStartModel != null) {
                onStart(this.cacheManager.onStartModel.context, this.cacheManager.onStartModel.intent);
            }

            if (this.cacheManager.onResumeModel != null) {
                onResume(this.cacheManager.onResumeModel.context, this.cacheManager.onResumeModel.intent);
            }

            // Clearing after the replay drops the references to the cached bundle, context and
            // intent; a second call skips everything because the flag is already true.
            this.cacheManager.clearCache();
        }
    }

    public void removeLifeCycle(IGPCBridgeUnityMainActivityLifeCycle lifeCycle) {
        if (this.unityMainActivityLifeCycles.contains(lifeCycle)) {
            this.unityMainActivityLifeCycles.remove(lifeCycle);
        }
    }
}
