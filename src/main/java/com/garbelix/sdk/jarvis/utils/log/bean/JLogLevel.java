/*
 * Maps an android.util.Log priority constant to one of seven levels for a log record;
 * createFromLogType is the only conversion.
 */
package com.garbelix.sdk.jarvis.utils.log.bean;

import android.util.Log;

/**
 * A log record's level, from its logcat priority; BASIC when the priority is unknown.
 */
public enum JLogLevel {
    BASIC,
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    ASSERT;

    /**
     * Any priority outside the six Log constants, such as 0 or a custom value, falls to BASIC
     * rather than throwing.
     */
    public static JLogLevel createFromLogType(int logcatType) {
        switch (logcatType) {
            case Log.VERBOSE:
                return VERBOSE;
            case Log.DEBUG:
                return DEBUG;
            case Log.INFO:
                return INFO;
            case Log.WARN:
                return WARN;
            case Log.ERROR:
                return ERROR;
            case Log.ASSERT:
                return ASSERT;
            default:
                return BASIC;
        }
    }
}
