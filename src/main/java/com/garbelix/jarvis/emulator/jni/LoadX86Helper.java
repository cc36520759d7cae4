/*
 * Loads the native "arch" library and maps the string its detect() returns to an int: "x86" gives
 * 1, "arm" gives 0, and anything else or any failure gives -1.
 */
package com.garbelix.jarvis.emulator.jni;

import com.garbelix.jarvis.emulator.utils.LogUtils;

public class LoadX86Helper {
    private static final String TAG = "LoadX86Helper";

    private static final String ARM = "arm";
    private static final String X86 = "x86";

    private static native String detect();

    /**
     * 加载 arch 库并检测架构，x86 返回 1，arm 返回 0，其他或出错返回 -1
     */
    public static int loadX86() {
        int rs = -1;
        try {
            // Must run before detect(); otherwise the native method is unbound, the call throws,
            // and the catch leaves -1.
            System.loadLibrary("arch");

            if (detect().equals(X86)) {
                LogUtils.i(TAG, "load arch library : x86");
                rs = 1;
            } else if (detect().equals(ARM)) {
                LogUtils.i(TAG, "load arch library : arm");
                rs = 0;
            } else {
                LogUtils.i(TAG, "load arch library : unknown");
            }
        } catch (Throwable e) {
            LogUtils.i(TAG, "load arch library error:" + e.getMessage());
        }

        return rs;
    }
}
