package com.garbelix.wrapper.sdk.push;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.wrapper.util.GPCExcutor;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.util.Map;
import java.util.Set;

/**
 * Abstract FCM receiver: subclasses supply the handler for incoming data. Messages whose data has
 * the key "af-uinstall-tracking" or "m_livechat" are dropped. Other messages with a non-empty data
 * map are copied into an Intent's extras and given to the handler. New tokens are registered as
 * FCM on the shared GPCExcutor.
 */
public abstract class GPCFCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";

    /**
     * A null result means data messages are logged but not handled.
     */
    protected abstract GPCPushMessageHandler getGPCPushMessageHandler();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d(TAG, "From: " + remoteMessage.getFrom());

        // These keys win regardless of other data, so such a message never reaches receiveMessage.
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            return;

        } else if (remoteMessage.getData().containsKey("m_livechat")) {
            return;

        } else {
            receiveMessage(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        LogUtils.d(TAG, "Refreshed token: " + token);
        register(token);
    }

    private void register(final String token) {

        GPCExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                new GPCPushNotificationHelper().registerDevice(GPCFCMMessagingService.this.getApplicationContext(),
                        token, GPCPushType.FCM.toString());

            }
        });


    }

    protected void receiveMessage(RemoteMessage remoteMessage) {

        GPCPushMessageHandler handler = getGPCPushMessageHandler();

        // Messages with an empty data map, such as notification-only ones, never reach the
        // handler.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.d(TAG, "Message data payload: " + remoteMessage.getData());
            if (handler != null) {
                handler.handle(getMessageIntent(remoteMessage));
            }
        }
    }

    private Intent getMessageIntent(RemoteMessage remoteMessage) {
        Map data = remoteMessage.getData();
        LogUtils.d(TAG, "m_data: " + data.get("m_data"));

        Bundle bundle = new Bundle();
        // An exception while copying, for example a null value, ends the loop. Keys not yet copied
        // are missing, but the intent is still returned.
        try {
            Set<String> keys = data.keySet();
            for (String key : keys) {
                bundle.putString(key, data.get(key).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.putExtras(bundle);

        return intent;
    }
}
