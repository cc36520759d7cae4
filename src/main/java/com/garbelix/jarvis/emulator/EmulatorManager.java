/*
 * Exposes two emulator checks as static entry points that each return 1, 0 or -1. One check runs
 * Java-side heuristics through EmuCheckUtils. The other asks a native library through
 * LoadX86Helper. Both log before and after the check, and turn anything thrown into -1. The static
 * debug flag here is read by LogUtils, so no log output appears until setDebug(true) is called.
 */
package com.garbelix.jarvis.emulator;

import com.garbelix.jarvis.emulator.jni.LoadX86Helper;
import com.garbelix.jarvis.emulator.utils.EmuCheckUtils;
import com.garbelix.jarvis.emulator.utils.LogUtils;

/**
 * 模拟器检测入口类，获取模拟器信息的入口统一从这里做
 *
 */
public class EmulatorManager {

    private static final String TAG = "EmulatorManager";

    private static boolean sDebug = false;

    private static final String VERSION = "0.2.0";

    public static boolean isDebug() {
        return sDebug;
    }

    public static String getVersion() {
        return VERSION;
    }

    /*
     * 通过纯 java 代码的特征值检测判断当前应用是否处于模拟器运行环境，
     * 返回 1 为模拟器，0 为非模拟器，-1 为检测出错
     */
    public static int isEmulatorByClient() {
        // Stays -1 when the check throws before the assignment, so -1 means the check failed
        // rather than a verdict.
        int rs = -1;

        try {
            LogUtils.i(TAG, "prepare to check emulator by client");
            rs = EmuCheckUtils.mayOnEmulator() ? 1 : 0;
            LogUtils.i(TAG, "check emulator by client success:" + rs);
        } catch (Exception e) {
            LogUtils.i(TAG, "check emulator by client error:" + e.getMessage());
        } catch (Throwable e) {
            LogUtils.i(TAG, "check emulator by client error:" + e.getMessage());

        }

        return rs;
    }

    public static int isEmulatorByLoadX86() {
        int rs = -1;

        try {

            LogUtils.i(TAG, "prepare to load x86");
            // loadX86 catches its own failures and returns -1, so these handlers only see failures
            // outside it, such as in the logging calls.
            rs = LoadX86Helper.loadX86();
            LogUtils.i(TAG, "load x86 helper success:" + rs);
        } catch (Exception e) {
            LogUtils.i(TAG, "load x86 helper error:" + e.getMessage());
        } catch (Throwable t) {
            LogUtils.i(TAG, "load x86 helper error:" + t.getMessage());
        }

        return rs;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
