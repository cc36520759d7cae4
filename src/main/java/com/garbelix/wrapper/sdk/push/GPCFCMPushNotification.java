package com.garbelix.wrapper.sdk.push;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

/**
 * FCM implementation of GPCBasePushNotification, kept as one lazily created instance. getPushToken
 * asks FirebaseMessaging for the token and calls back on both success and failure. isSupported
 * gates initialization on Google Play Services being available. The re-register and uninitialize
 * hooks do nothing.
 */
public class GPCFCMPushNotification extends GPCBasePushNotification {

    private static final String TAG = "FCMPush";
    private static GPCFCMPushNotification instance;

    private GPCFCMPushNotification() {
        super();
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the private constructor
     * leaves this as the only way to get one.
     */
    public synchronized static GPCFCMPushNotification sharedInstance() {
        if (instance == null) {
            instance = new GPCFCMPushNotification();
        }
        return instance;
    }

    @Override
    protected void getPushToken(final GetPushTokenCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    // On failure the callback still runs with an empty string. Callers such as the
                    // base class therefore still call registerDevice, with an empty token.
                    callback.onGot("");
                    LogUtils.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                String refreshedToken = task.getResult();
                LogUtils.d(TAG, "Refreshed token: " + refreshedToken);
                // Token obtained
                callback.onGot(refreshedToken);
            }
        });
    }

    @Override
    protected void onNeedReregister() {
    }

    @Override
    public void onUninitialized() {
    }

    @Override
    protected String getPushType() {
        return GPCPushType.FCM.toString();
    }

    @Override
    public boolean isSupported() {

        int resultCode;
        // Any exception from the availability check is turned into SERVICE_INVALID, so isSupported
        // returns false instead of throwing.
        try {
            resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            resultCode = ConnectionResult.SERVICE_INVALID;

        }

        boolean supported = true;

        // Every status other than SUCCESS counts as unsupported, including ones the user could
        // resolve.
        if (resultCode != ConnectionResult.SUCCESS) {
            LogUtils.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
            supported = false;

        }
        return supported;
    }

}
