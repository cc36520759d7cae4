/*
 * Gathers device and app facts from several sources: the package manager, hidden platform classes
 * reached by reflection, files under /proc and /sys, StatFs, display metrics and build constants.
 * Each method stands alone and holds no state. Readers that can fail return -1, an empty string or
 * a fallback instead of throwing.
 */
package com.garbelix.sdk.jarvis.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garbelix.jarvis.emulator.jni.PropertyHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Facts about the device and the app for the device report. A figure that can't be read is -1.
 */
public class JDeviceUtil {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Looks up the app's own package. The result is null only when the package manager doesn't
     * know it, which callers turn into an empty string or -1.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // versionName can itself be null when none is declared, and that null passes through.
        return info == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static long getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return -1;
        }
        // From API 28 the long version code also carries the major version in its high bits.
        // Earlier releases only have the int versionCode, widened here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    /**
     * The battery's capacity in mAh, as the platform's power profile gives it.
     */
    public static double getBatteryCapacity(Context context) {
        try {
            // PowerProfile is an internal class reached by reflection. A missing class or method,
            // a null result, or a non-Double result all throw inside the try and give -1.
            Object profile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
            return (Double) profile.getClass().getMethod("getBatteryCapacity").invoke(profile);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getCPUNumCores() {
        // Counts processors the runtime can use right now, which can be fewer than the cores the
        // chip has.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Null when the file is missing or unreadable, and also when it is empty, since readLine then
     * returns null.
     */
    private static String firstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    public static long getCPUMaxFreqKHz() {
        // Reads core 0 only. The file holds kilohertz, so "2841600" becomes 2841600, about 2.84
        // GHz. Non-numeric content gives -1.
        String value = firstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The processor's name from /proc/cpuinfo, else the board's hardware name.
     */
    public static String getCPUName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The first matching line wins, so "model name\t: X" gives "X". A line with no
                // colon keeps the whole trimmed line, since indexOf gives -1 and substring starts
                // at 0.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException ignored) {
            // fall back below
        }
        // Reached when no line matched or the file could not be read.
        return Build.HARDWARE;
    }

    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // The total is in bytes, not kilobytes.
        return info.totalMem;
    }

    private static long totalBytes(File directory) {
        try {
            // StatFs throws IllegalArgumentException for a path it can't stat, which the catch
            // turns into -1.
            return new StatFs(directory.getPath()).getTotalBytes();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static long getSystemTotalStorageSize() {
        return totalBytes(Environment.getDataDirectory());
    }

    public static long getExternalTotalStorageSize() {
        return totalBytes(Environment.getExternalStorageDirectory());
    }

    public static int getSystemScreenWidth(Activity activity) {
        // These metrics leave out areas the system reserves, such as bars, so they can be smaller
        // than the real sizes below.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getSystemScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    @SuppressWarnings("deprecation")
    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getRealScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getRealScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    /**
     * The screen's diagonal in inches.
     */
    public static double getScreenSize(Context context) {
        DisplayMetrics metrics = realMetrics(context);
        // Pixels divided by dots per inch give inches on each axis as floats. For example, 1080 by
        // 2400 pixels at 400 dpi gives 2.7 and 6.0 inches, and a diagonal of about 6.58.
        return Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
    }

    public static int getScreenDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Rooted when the system is test-signed or an su binary is on the device.
     */
    public static boolean isDeviceRooted() {
        // Only heuristics count here: a test-keys build tag, or a file at one of the listed su or
        // Superuser paths. An su placed anywhere else is not found.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getGLEsVersion(Context context) {
        // The version comes from the device configuration as a string such as "3.2".
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().getGlEsVersion();
    }

    public static String getSystemProperty(String key) {
        // Gives an empty string when the property is unset or unreadable, as PropertyHelper does.
        return PropertyHelper.getString(key);
    }
}
