package com.garbelix.wrapper.sdk.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.backgroundcheck.SDKBackgroundUtil;

/**
 * It provides the ability to mark the arrival and Open states of Push messages.
 *
 */
public class GPCMessageMarker {
    private static final String TAG = "GPCMessageMarker";

    /**
     * The Key of the message id carried in {@code Intent.getExtras}.
     */
    public static final String MESSAGE_ID = "messageId";

    /**
     * The Key of the message arrival state carried in {@code Intent.getExtras}.
     */
    public static final String MESSAGE_STATE = "messageState";

    /**
     * State value: the Push message arrived while the app was offline.
     */
    public static final String MESSAGE_STATE_OFFLINE_ARRIVAL = "2";

    /**
     * State value: a Push message that arrived offline has been opened.
     */
    public static final String MESSAGE_STATE_OFFLINE_READ = "3";

    /**
     * State value: the Push message arrived while the app was online.
     */
    public static final String MESSAGE_STATE_ONLINE_ARRIVAL = "5";

    /**
     * Handles message arrival.
     *
     * @param context see {@code Context}.
     * @param intent see {@code Intent}.
     */
    public static void receiveMessage(Context context, Intent intent) {
        // Expects the intent to carry extras. Unlike openMessage, there is no null check.
        String messageId = intent.getExtras().getString(MESSAGE_ID);
        String messageState = intent.getExtras().getString(MESSAGE_STATE);
        LogUtils.i(TAG, "Received messageId: " + messageId);
        LogUtils.i(TAG, "State of queue to be updated to: " + messageState);
        mark(context, messageId, messageState);

    }

    /**
     * Handles message arrival.
     *
     * @param context see {@code Context}.
     * @param messageId see {@code messageId}.
     * @param messageState  see {@code messageState}.
     */
    public static void receiveMessage(Context context, String messageId, String messageState) {
        LogUtils.i(TAG, "Received messageId: " + messageId);
        LogUtils.i(TAG, "State of queue to be updated to: " + messageState);
        mark(context, messageId, messageState);
    }

    /**
     * Determines the message state when a message arrives.
     *
     * @param context see {@code Context}.
     * @return The message state, either 2 or 5.
     */
    public static String getMessageState(Context context) {
        // Starts as offline arrival. Only a running app in the foreground yields 5, so a running
        // app in the background still reports 2.
        String messageState = MESSAGE_STATE_OFFLINE_ARRIVAL;//2
        if (!DeviceUtil.isAPPRun(context)) {
            LogUtils.i(TAG, "Received message when app is offline");

        } else {
            if (SDKBackgroundUtil.isGPCSDKAppInForeground(context)) {//the state is 5 only in the foreground
                LogUtils.i(TAG, "Received message when app in foreground");
                messageState = MESSAGE_STATE_ONLINE_ARRIVAL;//5
            } else {
                LogUtils.i(TAG, "Received message when app in background");
            }
        }
        return messageState;
    }

    /**
     * Handles opening a message.
     *
     * @param context see {@code Context}.
     * @param intent see {@code Intent}.
     */
    public static void openMessage(Context context, Intent intent) {
        LogUtils.i(TAG, "openMessage");
        if (intent != null && intent.getExtras() != null) {
            String messageId = intent.getExtras().getString(GPCMessageMarker.MESSAGE_ID), messageState = intent.getExtras()
                    .getString(GPCMessageMarker.MESSAGE_STATE);

            // getInt returns 0 when the extra is absent, so cancel(0) is attempted in that case.
            int notificationId = intent.getExtras().getInt("notification_id");
            LogUtils.i(TAG, "messageId " + messageId + " \u2014\u2014 " + messageState + " \u2014\u2014 " + notificationId);
            try {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only messages that arrived offline (state 2) are marked read (3). Online arrivals
            // and messages without an id are not reported.
            if (!TextUtils.isEmpty(messageId) && TextUtils.equals(messageState, MESSAGE_STATE_OFFLINE_ARRIVAL)) {
                LogUtils.i(TAG, "mark");
                mark(context, messageId, MESSAGE_STATE_OFFLINE_READ);// report the read state
            }
            // Clearing the id and setting state "0" makes a second openMessage on the same intent
            // skip the read mark.
            intent.putExtra(MESSAGE_ID, "");
            intent.putExtra(MESSAGE_STATE, "0");
        } else {
            LogUtils.i(TAG, "openMessage failed");
        }
    }

    /**
     * Mark the Message status.
     *
     */
    public static void mark(Context context, String messageId, String messageState) {
        new GPCPushNotificationHelper().mark(context, messageId, messageState);
    }

}
