/*
 * Application subclass that keeps itself as a static instance and starts the operations SDK
 * wrapper at process start. It also offers two entry points for Firebase messaging events: an
 * incoming message's data becomes a notification with the given small and large icons, and a new
 * token is passed to AppsFlyer as the uninstall token.
 */
package com.garbelix.sdk.unity;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.wrapper.sdk.module.operations.GPCUOperationsSDKWrapper;
import com.garbelix.wrapper.util.backgroundcheck.SDKMultiDexApplication;

public class GlobalApplication extends SDKMultiDexApplication {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static GlobalApplication instance;

    public static GlobalApplication getInstance() {
        return instance;
    }

    public void FCMOnMessageReceived(RemoteMessage remoteMessage, int smallIconRes, int largeIconRes) {
        OperationsSDKNotificationConfig notificationConfig = new OperationsSDKNotificationConfig();
        notificationConfig.setSmallIcon(smallIconRes);
        notificationConfig.setLargeIcon(largeIconRes);
        OperationsSDK.sharedInstance().didReceiveRemoteNotifications(this, remoteMessage.getData(), notificationConfig);
    }

    public void FCMOnNewToken(String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //<-----初始化operationsSDK----->
        GPCUOperationsSDKWrapper.onCreate(this);
        //<-----初始化operationsSDK/----->
    }
}
