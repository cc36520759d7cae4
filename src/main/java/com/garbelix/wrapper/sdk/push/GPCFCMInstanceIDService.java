/*
 * Reacts to a Firebase instance-ID token refresh by fetching the current FCM token from
 * FirebaseMessaging. It then registers that token as FCM through GPCPushNotificationHelper on a
 * new thread. A failed fetch is only logged, and nothing is registered.
 */
package com.garbelix.wrapper.sdk.push;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

public class GPCFCMInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FCMInstanceIDService";

    /**
     * Each call starts its own thread so registerDevice runs off the thread that delivered the
     * task result.
     */
    private void register(final String token) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                new GPCPushNotificationHelper().registerDevice(GPCFCMInstanceIDService.this.getApplicationContext(),
                        token, GPCPushType.FCM.toString());
            }
        }).start();

    }

    @Override
    public void onTokenRefresh() {

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    LogUtils.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                String refreshedToken = task.getResult();
                LogUtils.d(TAG, "Refreshed token: " + refreshedToken);

                register(refreshedToken);
            }
        });
    }
}
