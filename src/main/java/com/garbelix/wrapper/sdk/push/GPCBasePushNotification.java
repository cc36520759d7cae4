package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

/**
 * The basic framework of push notification, there are three Callbacks after Push starting initialization:
 * <ol>
 * <li> {@link #getPushToken(GetPushTokenCallback)}, which is used for Push services to get Push reporting data.
 * <li> {@link #onNeedReregister()}, which is used for Push services to re-register.
 * <li> {@link #onUninitialized()}, which is used for Push services to uninitialize.
 * </ol>
 *
 */
public abstract class GPCBasePushNotification implements IGPCPushNotification {
    private static final String TAG = "GPCBasePushNotification";

    /**
     * Application Context.
     */
    protected Context context;

    private GPCPushNotificationHelper helper;


    /**
     * Needs UnityPlayer.currentActivity to be non-null at construction. The application context is
     * kept so this object does not hold the activity.
     */
    public GPCBasePushNotification() {
        this.context = UnityPlayer.currentActivity.getApplicationContext();
        this.helper = new GPCPushNotificationHelper();
    }

    /**
     * A Callback to tell Push service that it needs to re-register.
     */
    protected abstract void onNeedReregister();

    /**
     * The method is used for Push service to get the parameters required for reporting.
     * The callback must be implemented in the child class of {@link GPCBasePushNotification}.
     * It returns result by using {@link GPCBasePushNotification.GetPushTokenCallback#onGot(String)}.
     *
     * @param callback The Callback returning token.
     */
    protected abstract void getPushToken(GetPushTokenCallback callback);

    /**
     * The method should be implemented to clean the resources used for Push registration.
     */
    protected abstract void onUninitialized();

    /**
     * Push type, such as FCM.
     * The child class of {@link GPCBasePushNotification} needs to implement it.
     */
    protected abstract String getPushType();

    @Override
    public void uninitialize() {
        uninitializePushService();
    }

    @Override
    public void initialize() {
        // Does nothing on devices where isSupported() is false.
        if (isSupported())
            register();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Each call starts a new thread only to begin the token fetch. registerDevice runs on
     * whichever thread getPushToken delivers onGot.
     */
    private void register() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                getPushToken(new GetPushTokenCallback() {

                    @Override
                    public void onGot(String token) {
                        helper.registerDevice(context, token, getPushType());
                    }
                });
            }
        }).start();
    }

    private void uninitializePushService() {
        // onUninitialized is only invoked when isSupported() is true, matching initialize().
        if (isSupported())
            onUninitialized();
    }

    /**
     * Forces the device to be registered again next time.
     *
     */
    public void OnForciblyRegisterForNextTime() {
        helper.OnForciblyRegisterForNextTime();
    }

    /**
     * Called when the Unity player calls {@code SDKValueChanged}.
     * It is used to store GameID and PlayerID and then register Push.
     *
     * @param key key.
     * @param value value.
     */
    public void SDKValueChanged(String key, String value) {
        // Keys other than "gameId" and "userId" are ignored. Each match saves the value first, so
        // the registration triggered right after uses it.
        if (TextUtils.equals("gameId", key)) {
            helper.saveGameId(context, value);
            // Unlike register(), the fetch starts on the caller's thread, and it runs even when
            // isSupported() is false.
            getPushToken(new GetPushTokenCallback() {
                @Override
                public void onGot(String token) {
                    helper.registerDevice(context, token, getPushType());
                }
            });

        }

        if (TextUtils.equals("userId", key)) {
            helper.saveUserId(context, value);
            getPushToken(new GetPushTokenCallback() {
                @Override
                public void onGot(String token) {
                    helper.registerDevice(context, token, getPushType());
                }
            });
        }
    }

    /**
     * Callback to get Push Token.
     */
    public interface GetPushTokenCallback {
        /**
         * Get Push Token.
         *
         * @param token Push Token info.
         */
        void onGot(String token);
    }

}
