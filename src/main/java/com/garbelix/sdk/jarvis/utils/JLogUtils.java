/*
 * Keeps a static, process-wide adapter list and debug flag. Every level method funnels into log,
 * which builds a fresh record for each adapter in turn.
 */
package com.garbelix.sdk.jarvis.utils;

import android.util.Log;

import com.garbelix.sdk.jarvis.utils.log.adapter.JLogAdapter;
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's logger: each call becomes a log record handed to every registered adapter, which
 * decides what to write where.
 */
public class JLogUtils {
    public static final String ANCHOR = "GPCSDK";
    /**
     * Copy-on-write, so adapters can be added while another thread logs; each log call iterates a
     * snapshot. Adding the same adapter twice makes it receive every record twice.
     */
    private static final List<JLogAdapter> adapters = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a change is seen by all threads. log itself never reads it, so adapters get
     * records at every level regardless.
     */
    private static volatile boolean debugMode;

    public static void addLogAdapter(JLogAdapter adapter) {
        adapters.add(adapter);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    private static void log(int priority, String tag, String msg, Throwable throwable) {
        // With no adapters registered the record is simply dropped; a null message becomes empty
        // first.
        for (JLogAdapter adapter : adapters) {
            adapter.log(new JLogEntity(tag, msg == null ? "" : msg, priority, throwable));
        }
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        log(Log.DEBUG, tag, msg, throwable);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        log(Log.ERROR, tag, msg, throwable);
    }
}
