package com.garbelix.wrapper.util;

import android.os.Build;

/**
 * Android version checks.
 */
public class APIUtils {

    public static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
