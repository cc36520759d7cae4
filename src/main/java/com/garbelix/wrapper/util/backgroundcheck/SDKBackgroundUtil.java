package com.garbelix.wrapper.util.backgroundcheck;

import android.content.Context;

/**
 * The app is in the foreground while one of its activities is started.
 */
public class SDKBackgroundUtil {

    public static boolean isGPCSDKAppInForeground(Context context) {
        return SDKActivityStatistics.sharedInstance().getCount() > 0;
    }
}
