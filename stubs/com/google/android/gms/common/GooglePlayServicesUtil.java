// Stand-in for Play services' availability check: available when the Play services package is
// installed on the device.
package com.google.android.gms.common;

import android.content.Context;

import standin.Apps;

public class GooglePlayServicesUtil {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static int isGooglePlayServicesAvailable(Context context) {
        // Checks only installation, not version, enabled state or signature.
        return Apps.installed(context, GOOGLE_PLAY_SERVICES_PACKAGE) ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
