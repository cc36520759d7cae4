/*
 * Forwards debug, error and info messages to android.util.Log only while
 * WrapperRegisterCenter.sDebug is true; otherwise each call does nothing.
 */
package com.brimelix.emulator.utils;

import com.brimelix.emulator.WrapperRegisterCenter;

public class LogUtils {
    public static void d(String tag, String msg) {
        // Callers build the message before this check, so that string work is done even when
        // logging is off.
        if (!WrapperRegisterCenter.sDebug) {
            return;
        }
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (!WrapperRegisterCenter.sDebug) {
            return;
        }
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!WrapperRegisterCenter.sDebug) {
            return;
        }
        android.util.Log.i(tag, msg);

    }
}
