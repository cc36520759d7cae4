/*
 * Combines several heuristics into one emulator verdict: the ro.kernel.qemu property, model,
 * manufacturer and device properties, the CPU ABI property, and the text of /proc/cpuinfo.
 * mayOnEmulator runs them in a fixed order and returns at the first hit, so the shell read of
 * cpuinfo happens only when every property check finds nothing. The two qemu path checks are
 * public but outside that chain.
 */
package com.garbelix.jarvis.emulator.utils;

import android.text.TextUtils;

import com.garbelix.jarvis.emulator.jni.PropertyHelper;

import java.io.File;

/**
 * 检测工具类
 *
 */

public class EmuCheckUtils {
    private static final String TAG = "EmuCheckUtils";

    /**
     * 是否有 qemud 管道
     *
     * @return 模拟器返回 true，根据文件是否存在来判断
     */
    public static boolean hasQemuPipe() {
        // exists() also returns false when the path can't be checked, so false doesn't prove a
        // real device.
        return new File("/dev/qemu_pipe").exists();
    }

    /**
     * 是否有 qemud Socket
     *
     * @return 模拟器返回 true，根据文件是否存在来判断
     */
    public static boolean hasQemuSocket() {
        return new File("/dev/socket/qemud").exists();
    }

    /**
     * 判断是否在模拟器中
     */
    public static boolean mayOnEmulator() {

        if (mayOnEmulatorViaQEMU()) {
            return true;
        }

        if (isEmulatorViaBuild()) {
            return true;
        }

        if (isEmulatorFromAbi()) {
            return true;
        }

        if (isEmulatorFromCpu()) {
            return true;
        }

        return false;
    }

    private static boolean isEmulatorFromAbi() {
        String abi = AndroidDeviceUtils.getCpuAbi();
        LogUtils.i(TAG, "设备 abi(指令集) 信息:" + abi);

        boolean rs = false;
        // This is a substring match, so both "x86" and "x86_64" count. A null or empty ABI counts
        // as no emulator.
        if (!TextUtils.isEmpty(abi) && (abi.contains("x86"))) {
            rs = true;
        }

        if (rs) {
            LogUtils.i(TAG, "设备 abi 信息检测不通过,abi 信息包含 x86 异常特征");
        } else {
            LogUtils.i(TAG, "设备 abi 信息检测通过,abi 信息无敏感特征");
        }

        return rs;
    }

    private static boolean isEmulatorFromCpu() {

        String cpu = EmuCheckUtils.getCpuInfo();
        LogUtils.i(TAG, "设备 cpu 信息:" + cpu);

        boolean rs = false;

        if (!TextUtils.isEmpty(cpu)) {
            // The match is case-insensitive over the whole cpuinfo text, e.g. "vendor_id :
            // GenuineIntel" lowercases to contain "intel".
            if (cpu.toLowerCase().contains("intel") || cpu.toLowerCase().contains("amd")) {
                rs = true;
            }
        }

        if (rs) {
            LogUtils.i(TAG, "设备 cpu 信息检测不通过,cpu 信息包含 intel,amd 异常特征");
        } else {
            LogUtils.i(TAG, "设备 cpu 信息检测通过,cpu 信息无敏感特征");
        }

        return rs;
    }

    /**
     * 获取 /proc/cpuinfo 中的 cpu 信息
     *
     * @return 命令执行失败时返回空字符串
     */
    public static String getCpuInfo() {

        String command = "cat /proc/cpuinfo";
        ShellAdbUtils.CommandResult commandResult = ShellAdbUtils.execCommand(command, false);

        // A null result becomes "", and successMsg is passed through as is; the caller's
        // TextUtils.isEmpty covers both empty and null.
        if (commandResult == null) {
            return "";
        }

        return commandResult.successMsg;
    }

    public static String getEmulatorQEMUKernel() {
        return PropertyHelper.getString("ro.kernel.qemu");
    }

    /*
     * 判断是否在模拟器中 通过 Build 特征判断
     */
    public static boolean isEmulatorViaBuild() {

        // Each property is read twice, and the isEmpty guard keeps a null away from toLowerCase.
        // Example: model "Android SDK built for x86" lowercases to contain "sdk" and returns true
        // before manufacturer or device are read.
        if (!TextUtils.isEmpty(PropertyHelper.getString("ro.product.model"))) {
            if (PropertyHelper.getString("ro.product.model").toLowerCase().contains("sdk")) {
                LogUtils.i(TAG, "设备型号名称包含异常特征值:sdk");
                return true;
            }
        }

        if (!TextUtils.isEmpty(PropertyHelper.getString("ro.product.manufacturer"))) {
            if (PropertyHelper.getString("ro.product.manufacturer").toLowerCase().contains("unknown")) {
                LogUtils.i(TAG, "设备型号产商名称无法识别");
                return true;
            }
        }

        if (!TextUtils.isEmpty(PropertyHelper.getString("ro.product.device"))) {

            if (PropertyHelper.getString("ro.product.device").toLowerCase().contains("generic")) {
                LogUtils.i(TAG, "设备名称包含异常特征值:generic");
                return true;
            }
        }

        return false;
    }

    /**
     * 通过 QEMU 特征判断当前应用是否处于模拟器运行环境，ro.kernel.qemu 的值为 1 时视为模拟器
     */
    public static boolean mayOnEmulatorViaQEMU() {
        String qemu = EmuCheckUtils.getEmulatorQEMUKernel();
        LogUtils.i(TAG, "qemu 模拟器:" + qemu);
        // Null-safe comparison: only the exact value "1" counts, so null, "" and "0" all give
        // false.
        return "1".equals(qemu);
    }

}
