/*
 * Writes Android logcat lines behind two static switches: sEnable silences every level, and sDebug
 * also has to be true for debug lines. init keeps the application context and, when
 * sIsLoadDefaultLogAdapters allows it, registers a logcat adapter and a file adapter with
 * JLogUtils. setDebugModel stores the flag here and also pushes it into JLogUtils, while setEnabel
 * only affects the methods of this class.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.content.Context;
import android.util.Log;

import com.garbelix.sdk.jarvis.utils.JLogUtils;
import com.garbelix.sdk.jarvis.utils.log.adapter.JFileLogAdapter;
import com.garbelix.sdk.jarvis.utils.log.adapter.JLogcatAdapter;

public class LogUtils {

    protected static boolean sEnable = true;
    protected static boolean sIsLoadDefaultLogAdapters = true;
    protected static boolean sDebug = true;
    private static Context context;
    private static boolean defaultLogAdaptersLoaded;

    public static void d(String msg) {
        if (!sEnable) {
            return;
        }
        // An empty tag is passed on, so sDebug is checked by the two-argument overload.
        d("", msg);
    }

    public static void d(String tag, String msg) {
        if (!sEnable || !sDebug) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (!sEnable || !sDebug) {
            return;
        }
        Log.d(tag, msg, tr);
    }

    /**
     * Keeps the application context for the loggers and, with sIsLoadDefaultLogAdapters, registers
     * the SDK's logcat and file log adapters with JLogUtils once.
     */
    public static void init(Context ctx) {
        // A null ctx clears any context stored by an earlier call. Using the application context
        // means no Activity is held by this static field.
        context = ctx == null ? null : ctx.getApplicationContext();
        // The flag is set only when adapters are actually added, so a repeated init does not add
        // duplicate adapters. A call with a null context leaves the flag unset, so a later call
        // can still load them.
        if (sIsLoadDefaultLogAdapters && context != null && !defaultLogAdaptersLoaded) {
            defaultLogAdaptersLoaded = true;
            JLogUtils.addLogAdapter(new JLogcatAdapter(context));
            JLogUtils.addLogAdapter(new JFileLogAdapter(context));
        }
    }

    /**
     * Debug lines are written only in debug mode, here and in JLogUtils.
     */
    public static void setDebugModel(boolean debug) {
        sDebug = debug;
        JLogUtils.setDebugMode(debug);
    }

    public static void setEnabel(boolean enable) {
        sEnable = enable;
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (!sEnable) {
            return;
        }
        Log.e(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (!sEnable) {
            return;
        }
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (!sEnable) {
            return;
        }
        Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        if (!sEnable) {
            return;
        }
        // A null throwable is passed, so the line is logged without a stack trace.
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (!sEnable) {
            return;
        }
        Log.w(tag, msg, tr);
    }
}
