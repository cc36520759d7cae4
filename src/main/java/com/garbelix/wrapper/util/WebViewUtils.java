package com.garbelix.wrapper.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garbelix.wrapper.sdk.bridge.LogUtils;

/**
 * Opens a page outside the game, in the device's browser.
 */
public class WebViewUtils {

    public static void showURL(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            LogUtils.e("WebViewUtils", "no browser for " + url, e);
        }
    }
}
