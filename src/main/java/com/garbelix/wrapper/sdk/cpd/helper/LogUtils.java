/*
 * Prints debug-level logcat lines only while GPCCommandRunner.DEBUG is true, and i writes at debug
 * level as well.
 */
package com.garbelix.wrapper.sdk.cpd.helper;

import android.util.Log;

import com.garbelix.wrapper.sdk.cpd.GPCCommandRunner;

public class LogUtils {
    public static void d(String tag, String msg) {
        if (!GPCCommandRunner.DEBUG) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!GPCCommandRunner.DEBUG) {
            return;
        }
        Log.d(tag, msg);
    }
}
