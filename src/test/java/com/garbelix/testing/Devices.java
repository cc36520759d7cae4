/*
 * Installs a PackageInfo holding only a package name in the shadow package manager, enough for
 * code that checks whether a package is installed. It declares no activities or services.
 */
package com.garbelix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Puts apps on the test device.
 */
public final class Devices {
    private Devices() {}

    public static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
