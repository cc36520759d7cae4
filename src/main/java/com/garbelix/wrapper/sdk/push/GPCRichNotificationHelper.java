/*
 * Builds and posts one notification per call from a Config. Styles one and three go straight to
 * post. Styles two and four go through postWithPicture, which downloads the image first and posts
 * from the download callback, so those posts happen whenever that callback runs. post builds the
 * tap intents with tapIntent, picks big picture or big text by whether a Bitmap arrived, and adds
 * a button action when one is named.
 */
package com.garbelix.wrapper.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.util.Random;

/**
 * Posts the rich push layouts: "1" and "3" as big text, "2" and "4" as a big picture fetched
 * first (big text if the picture can't be had). A message with a button name gets that button.
 * Tapping opens the launcher activity with the message's extras, "source" 1 and "extra" for the
 * body, "source" 2 and "button_extra" for the button.
 */
public class GPCRichNotificationHelper {
    private static final String TAG = "GPCRichNotificationHelper";
    /**
     * Stored as the intent's "source" extra and folded into the PendingIntent request code, so
     * body and button taps stay distinct.
     */
    public static final int SOURCE_CONTENT = 1;
    public static final int SOURCE_BUTTON = 2;

    /**
     * Filled in by the caller before any generate call; smallIcon and largeIcon are resource ids,
     * and both Bundles may be null.
     */
    public static class Config {
        public String title;
        public String content;
        public String extra;
        public String imageUrl;
        public String buttonName;
        public String buttonExtra;
        public int smallIcon;
        public int largeIcon;
        /**
         * Copied into every tap intent before the helper's own keys, so entries named
         * notification_id, source, extra or button_extra are overwritten.
         */
        public Bundle intentExtra;
        public Bundle originalData;
    }

    /**
     * Style one and style three post identically, with no picture, so both come out as big text.
     */
    public static void generateBigTextStyleOneNotification(Context context, Config config) {
        post(context, config, null);
    }

    public static void generateBigTextStyleThreeNotification(Context context, Config config) {
        post(context, config, null);
    }

    public static void generateBigPictureStyleTwoNotificationEx(Context context, Config config) {
        postWithPicture(context, config);
    }

    public static void generateBigPictureStyleFourNotificationEx(Context context, Config config) {
        postWithPicture(context, config);
    }

    private static void postWithPicture(final Context context, final Config config) {
        // A null or empty URL skips the download and posts as big text at once.
        if (TextUtils.isEmpty(config.imageUrl)) {
            post(context, config, null);
            return;
        }
        // Posting moves into the callbacks, so the caller returns before the notification exists;
        // the Context and Config are held until then.
        ImageDownloadHelper.downloadImage(context, config.imageUrl, new ImageDownloadHelper.OnDownloadListener() {
            @Override
            public void onComplete(String localPath) {
                // A null Bitmap from this call still posts, as big text.
                post(context, config, ImageDownloadHelper.getBitmapFromPath(localPath));
            }

            @Override
            public void onError(String message) {
                LogUtils.w(TAG, "picture not downloaded: " + message);
                // A failed download still posts the message, as big text.
                post(context, config, null);
            }
        });
    }

    private static void post(Context context, Config config, Bitmap picture) {
        // The app's own launcher intent is the template for both tap intents; without one nothing
        // is posted.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            LogUtils.w(TAG, "no launcher activity");
            return;
        }
        // A random id from 0 to 49999; it is also the base of both request codes in tapIntent.
        int notificationId = new Random().nextInt(50000);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a notification must name a channel, so channel "1" is created before use;
        // the older builder takes none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "1");
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification when its body is tapped.
        builder.setSmallIcon(config.smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), config.largeIcon))
                .setContentTitle(config.title)
                .setContentText(config.content)
                .setAutoCancel(true)
                .setContentIntent(tapIntent(context, launch, config, notificationId, SOURCE_CONTENT));
        // The summary text shows the body under the expanded picture.
        if (picture != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture).setSummaryText(config.content));
        } else {
            builder.setStyle(new Notification.BigTextStyle().bigText(config.content));
        }
        // The action has no icon and gets its own PendingIntent, marked SOURCE_BUTTON.
        if (!TextUtils.isEmpty(config.buttonName)) {
            builder.addAction(new Notification.Action.Builder(null, config.buttonName,
                    tapIntent(context, launch, config, notificationId, SOURCE_BUTTON)).build());
        }
        manager.notify(notificationId, builder.build());
    }

    private static PendingIntent tapIntent(Context context, Intent launch, Config config, int notificationId, int source) {
        // Copying the launch intent keeps its component; CLEAR_TOP with SINGLE_TOP brings an
        // existing instance of that activity forward instead of stacking a new one.
        Intent intent = new Intent(launch).setAction(null).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (config.intentExtra != null) {
            intent.putExtras(config.intentExtra);
        }
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("source", source);
        if (source == SOURCE_CONTENT) {
            intent.putExtra("extra", config.extra);
        } else {
            intent.putExtra("button_extra", config.buttonExtra);
        }
        if (config.originalData != null) {
            intent.putExtra("original_data", config.originalData);
        }
        // Request code id*2+source differs for body and button, e.g. id 700 gives 1401 and 1402,
        // so FLAG_UPDATE_CURRENT never overwrites one's extras with the other's.
        return PendingIntent.getActivity(context, notificationId * 2 + source, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
