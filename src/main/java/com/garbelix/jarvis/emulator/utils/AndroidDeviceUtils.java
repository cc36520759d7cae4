package com.garbelix.jarvis.emulator.utils;

import com.garbelix.jarvis.emulator.jni.PropertyHelper;

/**
 * Android 设备信息工具
 *
 */
public class AndroidDeviceUtils {

    /**
     * Each getter reads one system property through PropertyHelper and logs it only in debug mode.
     */
    private static final String TAG = "AndroidDeviceUtils";

    /**
     * 获取设备单板信息
     *
     * @return 通过 ro.product.board 属性获取信息
     */
    public static String getBoard() {
        // No default value is passed, so an absent property comes back as whatever PropertyHelper
        // returns.
        String rs = PropertyHelper.getString("ro.product.board");
        LogUtils.i(TAG, "device board : " + rs);
        return rs;
    }

    /**
     * 获取 bootloader 信息
     *
     * @return 通过 ro.bootloader 属性获取信息
     */
    public static String getBootloader() {
        String rs = PropertyHelper.getString("ro.bootloader");
        LogUtils.i(TAG, "device bootloader : " + rs);
        return rs;
    }

    /**
     * 获取设备品牌信息
     *
     * @return 通过 ro.product.brand 属性获取信息
     */
    public static String getBrand() {
        String rs = PropertyHelper.getString("ro.product.brand");
        LogUtils.i(TAG, "device brand : " + rs);
        return rs;
    }

    /**
     * 获取 cpu_abi 信息
     *
     * @return 通过 ro.product.cpu.abi 属性获取信息
     */
    public static String getCpuAbi() {
        // The primary ABI, e.g. "x86" or "arm64-v8a". EmuCheckUtils counts any value that contains
        // "x86" as an emulator sign.
        String rs = PropertyHelper.getString("ro.product.cpu.abi");
        LogUtils.i(TAG, "device cpu abi : " + rs);
        return rs;
    }

    /**
     * 获取设备名称信息
     *
     * @return 通过 ro.product.device 属性获取信息
     */
    public static String getDevice() {
        String rs = PropertyHelper.getString("ro.product.device");
        LogUtils.i(TAG, "device info : " + rs);
        return rs;
    }

    /**
     * 获取 hardware 信息
     *
     * @return 通过 ro.hardware 属性获取信息
     */
    public static String getHardware() {
        String rs = PropertyHelper.getString("ro.hardware");
        LogUtils.i(TAG, "device hardware : " + rs);
        return rs;
    }

    /**
     * 获取设备产商信息
     *
     * @return 通过 ro.product.manufacturer 属性获取信息
     */
    public static String getManufacturer() {
        // The value returned comes from a second read, not the one logged above.
        String rs = PropertyHelper.getString("ro.product.manufacturer");
        LogUtils.i(TAG, "device manufacturer : " + rs);
        return PropertyHelper.getString("ro.product.manufacturer");
    }

    /**
     * 获取设备型号信息
     *
     * @return 通过 ro.product.model 属性获取信息
     */
    public static String getModel() {
        // isEmulatorViaBuild reads the same property directly and flags models whose name contains
        // "sdk".
        String rs = PropertyHelper.getString("ro.product.model");
        LogUtils.i(TAG, "device model : " + rs);
        return rs;
    }

}
