// Stand-in for the maker's separate operations SDK, whose panels and servers are not rebuilt here.
// It keeps what the wrapper hands it, so the wrapper's results can be seen.
package com.garbelix.operations;

import android.app.Application;

import java.util.Map;

public class OperationsSDK {
    private static OperationsSDK instance;

    private Application application;
    private Map<String, ?> lastNotificationData;
    private OperationsSDKNotificationConfig lastNotificationConfig;

    public static synchronized OperationsSDK sharedInstance() {
        if (instance == null) {
            instance = new OperationsSDK();
        }
        return instance;
    }

    public void onCreate(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void didReceiveRemoteNotifications(Application application, Map<String, ?> data, OperationsSDKNotificationConfig config) {
        this.lastNotificationData = data;
        this.lastNotificationConfig = config;
    }

    public Map<String, ?> getLastNotificationData() {
        return lastNotificationData;
    }

    public OperationsSDKNotificationConfig getLastNotificationConfig() {
        return lastNotificationConfig;
    }
}
