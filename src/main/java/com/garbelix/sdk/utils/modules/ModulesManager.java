/*
 * Hands modules the GlobalApplication instance as their Context, read afresh on every call.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.unity.GlobalApplication;

/**
 * Gives the SDK's modules the application context.
 */
public class ModulesManager {

    public static Context getContext() {
        return GlobalApplication.getInstance();
    }
}
