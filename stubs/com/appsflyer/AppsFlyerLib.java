// Stand-in for the AppsFlyer SDK: keeps the uninstall-tracking token it was given.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void updateServerUninstallToken(Context context, String token) {
        // Only stores the token, while AppsFlyer's SDK uploads it.
        this.uninstallToken = token;
    }

    public String getUninstallToken() {
        return uninstallToken;
    }
}
