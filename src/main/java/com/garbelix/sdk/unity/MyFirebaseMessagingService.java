/*
 * Handles Firebase Cloud Messaging callbacks for the app. onCreate looks up the notification icon
 * and title resource ids by name and stores them in fields, and getGPCPushMessageHandler returns a
 * handler that reads those fields. onMessageReceived runs the parent's handling first, then passes
 * the message and both icon ids to GlobalApplication; onNewToken passes new tokens there too. The
 * ids stay zero, which means not found, until onCreate has run.
 */
package com.garbelix.sdk.unity;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.wrapper.sdk.push.GPCFCMMessagingService;
import com.garbelix.wrapper.sdk.push.GPCPushMessageHandler;

import java.util.Random;

public class MyFirebaseMessagingService extends GPCFCMMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    public static final String ACTION_TSH_NOTIFICATION = "ACTION_TSH_NOTIFICATION";

    private int notificationSmallIconResourceId;
    private int notificationLargeIconResourceId;
    private int notificationTitleResourceId;
    /**
     * Public and static, so one value is shared by every instance and can be set from outside. It
     * is the handler's answer to whether notifications show while in game, and it is false by
     * default.
     */
    public static boolean pushInGameForQa = false;

    public MyFirebaseMessagingService() {
        Log.i(TAG, "MyFirebaseMessagingService");
    }

    @Override
    protected GPCPushMessageHandler getGPCPushMessageHandler() {
        // A new handler is built on each call. It holds no ids of its own but reads this service's
        // fields when asked, so it sees whatever onCreate stored.
        return new GPCPushMessageHandler(getApplicationContext()) {
            @Override
            public int notificationSmallIcon() {
                return notificationSmallIconResourceId;
            }

            @Override
            public int notificationLargeIcon() {
                return notificationLargeIconResourceId;
            }

            @Override
            protected String notificationTitle() {
                // The title id comes from the lookup in onCreate; without one the app's label is
                // the title.
                Resources resources = MyFirebaseMessagingService.this.getApplicationContext().getResources();
                if (notificationTitleResourceId == 0) {
                    return getApplicationInfo().loadLabel(getPackageManager()).toString();
                }
                return resources.getString(notificationTitleResourceId);
            }

            private int randomIntValue() {
                final Random random = new Random();
                // Bound 50000 gives ids from 0 to 49999, chosen fresh for each call with no check
                // against ids already handed out.
                int value = random.nextInt(50000);
                Log.i(TAG, "randomIntValue:" + value);
                return value;
            }

            @Override
            protected int notificationId() {
                return randomIntValue();
            }

            @Override
            protected boolean areNotificationsEnabledInGame() {
                return pushInGameForQa;
            }

            @Override
            protected boolean generateNotification(Context context, String title, String messageBody, String broadcastReceiverAction, Class<?> launchActivity) {
                return super.generateNotification(context, title, messageBody, broadcastReceiverAction, launchActivity);
            }
        };
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "MyFirebaseMessagingService onCreate");

        String packageName = getBaseContext().getPackageName();
        Resources resources = getBaseContext().getResources();
        // getIdentifier returns 0 when no resource of that name and type exists in this package,
        // and that 0 is the not-found value checked below.
        notificationSmallIconResourceId = resources.getIdentifier("notification_small_icon", "drawable", packageName);
        notificationLargeIconResourceId = resources.getIdentifier("notification_large_icon", "drawable", packageName);
        int appNameResourceId = resources.getIdentifier("gpc_sdk_app_name_key", "string", packageName);
        if (appNameResourceId == 0)
            Log.i(TAG, "app name resource id no found!");

        Resources applicationResources = getApplicationContext().getResources();
        String appNameString = appNameResourceId == 0 ? "" : applicationResources.getString(appNameResourceId);

        // The title takes two lookups: the string resource gpc_sdk_app_name_key holds the name of
        // another string resource, and that second resource's id becomes the title id. For
        // example, if the key's value is app_title, the id of the string resource app_title is
        // stored. When the key itself is missing, this lookup runs with an empty name.
        notificationTitleResourceId = resources.getIdentifier(appNameString,"string",packageName);
        if (notificationLargeIconResourceId == 0)
            Log.i(TAG, "notification large resource id no found!");
        if (notificationSmallIconResourceId == 0)
            Log.i(TAG, "notification small resource id no found!");
        if (notificationTitleResourceId == 0)
            Log.i(TAG, "notification title resource id no found!");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // A fresh handler is made here only to read the icon ids that onCreate stored.
        GPCPushMessageHandler gpcPushMessageHandler = getGPCPushMessageHandler();
        GlobalApplication.getInstance().FCMOnMessageReceived(message, gpcPushMessageHandler.notificationSmallIcon(), gpcPushMessageHandler.notificationLargeIcon());
    }



    @Override
    public void onNewToken(String token) {
        GlobalApplication.getInstance().FCMOnNewToken(token);
    }



}
