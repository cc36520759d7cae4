/*
 * Reads the cutout from the decor view's current window insets. isNotchScreen is only a non-null
 * test on getNotchScreenRect.
 */
package com.garbelix.sdk.jarvis.utils

import android.app.Activity
import android.graphics.Rect
import android.os.Build

/**
 * The display cutout of an activity's window (Android 9 and later).
 */
class JNotchScreenUtils {
    companion object {
        fun isNotchScreen(activity: Activity): Boolean = getNotchScreenRect(activity) != null

        /**
         * The cutout's safe insets as a Rect (left, top, right, bottom), or null without a cutout.
         */
        fun getNotchScreenRect(activity: Activity): Rect? {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return null
            }
            // rootWindowInsets is null until the decor view is attached to a window, so calls made
            // too early report no cutout.
            val cutout = activity.window.decorView.rootWindowInsets?.displayCutout ?: return null
            // The Rect holds inset sizes, not coordinates: a 90-pixel cutout at the top gives
            // Rect(0, 90, 0, 0).
            return Rect(cutout.safeInsetLeft, cutout.safeInsetTop, cutout.safeInsetRight, cutout.safeInsetBottom)
        }
    }
}
