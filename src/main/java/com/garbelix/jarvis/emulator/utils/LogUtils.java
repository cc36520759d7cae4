/*
 * Wraps android.util.Log so error and info messages are dropped unless EmulatorManager's debug
 * flag is on.
 */
package com.garbelix.jarvis.emulator.utils;

import android.util.Log;

import com.garbelix.jarvis.emulator.EmulatorManager;

public class LogUtils {
    public static void e(String tag, String msg) {
        if (!EmulatorManager.isDebug()) {
            return;
        }
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!EmulatorManager.isDebug()) {
            return;
        }
        Log.i(tag, msg);
    }
}
