package com.garbelix.wrapper.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the device and the app that the SDK reports.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final String STORAGE_NAME = "gpc_device_util";
    private static final String ADID_KEY = "adid";

    /**
     * True while the app has a task, that is, the game was opened and not closed; a process kept
     * alive only for a service does not count.
     */
    public static boolean isAPPRun(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && !manager.getAppTasks().isEmpty();
    }

    /**
     * The device's current offset from UTC, as "+08:00".
     */
    public static String getTimeZoneOffset() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /**
     * The SIM's country, else the locale's; "" when neither is known.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        return TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country;
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The advertising id last read off the main thread, where it is looked up again; "" when none
     * is known.
     */
    public static String getAdvertisingId(Context context) {
        LocalStorage storage = new LocalStorage(context, STORAGE_NAME);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AdvertisingIdClient.Info info = getAdvertisingIdInfo(context);
            if (info != null && !TextUtils.isEmpty(info.getId())) {
                storage.writeString(ADID_KEY, info.getId());
            }
        }
        return storage.readString(ADID_KEY);
    }

    /**
     * Blocks; null when the id can't be had.
     */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            LogUtils.w(TAG, "getAdvertisingIdInfo", e);
            return null;
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Opens the game's page in the system settings, where its permissions are granted.
     */
    public static void gotoAppPermissionSettingPage() {
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static boolean hasInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceSerial() {
        return Build.SERIAL;
    }
}
