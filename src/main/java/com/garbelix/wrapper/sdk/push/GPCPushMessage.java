/*
 * Holds one incoming push payload and decides whether to show it as a system notification, and
 * how. A message is built from a Bundle or a JSON object by create, can be given the raw Bundle
 * and a filter, and is then shown through notify. notify first passes isShowNotification, then
 * takes the plain path (showNotification) when layout is empty or "0", or the rich path
 * (showRichNotification) otherwise. Both paths read the message state from GPCMessageMarker,
 * record receipt there, and skip display when that state is "5" unless in-game notifications are
 * allowed. The plain path builds the notification itself for each API level; the rich path fills a
 * GPCRichNotificationHelper.Config and hands it to a generator chosen by layout.
 */
package com.garbelix.wrapper.sdk.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.push.strategy.GPCPushMessageFliter;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONObject;

/**
 * 推送消息封装类
 */
public class GPCPushMessage {
    private static final String TAG = "GPCPushMessage";
    /**
     * Body text used as the notification content text; a null or empty value blocks display in
     * isShowNotification.
     */
    private String msg;
    /**
     * Any non-empty value makes isShowNotification return false, so a message carrying crm info is
     * never shown by this class.
     */
    private String crmInfo;
    private String messageId;
    private String display;
    /**
     * Only the exact value "1" suppresses display in isShowNotification; null or any other value
     * does not.
     */
    private String messageSource;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getButtonExtra() {
        return buttonExtra;
    }

    public String getExtra() {
        return extra;
    }

    public String getLayout() {
        return layout;
    }

    private String title;
    private String content;
    private String imageUrl;
    private String buttonName;
    private String buttonExtra;
    private String extra;

    /**
     * Stays "0" (plain notification) for the five-argument constructor; the full constructor
     * overwrites it, possibly with null, which showNotificationIfNeed also treats as plain.
     */
    private String layout = "0";
    /**
     * Optional extra gate, asked last by isShowNotification; null means no extra check.
     */
    private GPCPushMessageFliter fliter;

    /**
     * Raw extras the message was parsed from, passed on to rich notifications as
     * config.originalData; stays null unless setOriginalData is called.
     */
    private Bundle originalData;

    public void setOriginalData(Bundle originalData)
    {
        this.originalData = originalData;
    }

    public Bundle getOriginBundle(Bundle bundle)
    {
        return this.originalData;
    }


    /**
     * Leaves the rich-layout fields null and layout at "0", so notify always takes the plain path
     * for a message built this way.
     */
    public GPCPushMessage(String message, String crmInfo, String messageId, String display, String messageSource)
    {
        this.msg = message;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
        this.messageSource = messageSource;
    }

    /**
     * Used by both create methods; layout "1" to "4" selects a rich style, and any other value
     * that is not empty or "0" enters the rich path and falls back to the plain notification
     * there.
     */
    public GPCPushMessage(String message, String crmInfo, String messageId, String display, String messageSource,
    String layout,String title,  String content, String imageUrl,String buttonName, String buttonExtra, String extra)
    {
        this.msg = message;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
        this.messageSource = messageSource;

        this.layout = layout;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.buttonName = buttonName;
        this.buttonExtra = buttonExtra;
        this.extra = extra;
    }

    public String getMsg() {
        return msg;
    }

    public String getCrmInfo() {
        return crmInfo;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getDisplay() {
        return display;
    }

    /** 生成包含消息信息与当前消息状态的Bundle */
    private Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_state", GPCMessageMarker.getMessageState(context));
        return bundle;
    }

    /**
     * Push消息通知
     * @param context
     * @param largeIcon
     * @param smallIcon
     * @param title
     * @param showInfoId
     * @param gameInGameNotify
     */
    public void notify(Context context, int largeIcon, int smallIcon, String title, int showInfoId, boolean gameInGameNotify) {
        // largeIcon and smallIcon are resource ids; showInfoId is the id given to
        // NotificationManager.notify on the plain path, so a later message with the same id
        // replaces the earlier one on screen.
        showNotificationIfNeed(context, largeIcon, smallIcon, title, showInfoId, gameInGameNotify);
    }

    /** 显示系统推送Notification */
    @SuppressWarnings("deprecation")
    private void showNotification(Context context, int largeIcon, int smallIcon, String title, int showInfoId, boolean gameInGameNotify) {
        //获取要启动的Activity
        Class<?> c = getLaunchActivity(context);
        // With no resolvable launch activity there is nothing to open on tap, so the message is
        // neither recorded nor shown.
        if (c == null) {
            return;
        }
        String messageState = GPCMessageMarker.getMessageState(context);
        LogUtils.i(TAG, "messageState:" + messageState + " notify in game:" + gameInGameNotify);
        // A tap opens the app's launcher activity with the message id and state as extras;
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking a new one.
        Intent launchIntent = new Intent(context, c);
        Bundle bundle = new Bundle();
        bundle.putString("messageId", this.messageId);
        bundle.putString("messageState", messageState);
        launchIntent.putExtras(bundle);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //记录消息接收状态
        GPCMessageMarker.receiveMessage(context, launchIntent);

        // Receipt is recorded above, before this check, so a suppressed message (state "5" with
        // in-game display off) is still marked as received.
        if(gameInGameNotify || !"5".equals(messageState)) {
            // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does
            // not overwrite the extras of an earlier notification still on screen; FLAG_IMMUTABLE
            // stops other apps from altering the intent.
            PendingIntent appIntent = PendingIntent.getActivity(context, randomIntValue(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // API 26 and up needs a notification channel; this matches the @TargetApi(O) on
            // notifyCompatForApi25.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notifyCompatForApi25(context, largeIcon, smallIcon, title, appIntent, showInfoId);
            } else if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // This branch covers API 20 to 25; KITKAT (19) and below go to the reflective
                // path, e.g. SDK 19 uses getNotification.
                Notification notification = getNotificationCompatForApi19(context, largeIcon, smallIcon, title, appIntent);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // This is a plain assignment, so only default lights are requested, not default
                // sound or vibration.
                notification.defaults = Notification.DEFAULT_LIGHTS;
                //Send the notification.
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(showInfoId, notification);
            } else {
                Notification notification = getNotification(context, largeIcon, smallIcon, title, appIntent);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_LIGHTS;
                //Send the notification.
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(showInfoId, notification);
            }
        }
    }

    /** Notification生成算法 */
    @SuppressWarnings("deprecation")
    private Notification getNotification(Context context, int largeIcon, int smallIcon, String title, PendingIntent pendingIntent) {
        // setLatestEventInfo is found by reflection rather than called directly; if the lookup or
        // the call fails, a warning is logged and the notification is returned without title or
        // text.
        Notification notification = new Notification();
        notification.icon = smallIcon;
        notification.largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIcon);

        try {
            Method setLatestEventInfo = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
            setLatestEventInfo.invoke(notification, context, title, msg, pendingIntent);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            LogUtils.w(TAG, "Method not found", e);
        }
        return notification;
    }

    /**
     * android API低版本notification适配
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private Notification getNotificationCompatForApi19(Context context, int largeIconId, int smallIcon, String title, PendingIntent pendingIntent) {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                largeIconId);
        return new Notification.Builder(context).setWhen(System
                .currentTimeMillis())// 创建Notification.Builder对象
                .setContentTitle(title).setContentText(msg)
                .setSmallIcon(smallIcon).setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent).build();
    }


    /**
     * Rejects the message when crmInfo is non-empty, msg is null or empty, or messageSource is
     * exactly "1"; only after that is the filter asked, with true as its argument. Example:
     * crmInfo "", msg "hi", source "2" and no filter gives true.
     */
    private boolean isShowNotification() {
        // 检查crmInfo与msg参数的合法性
        if (!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg)|| (!TextUtils.isEmpty(messageSource) && TextUtils.equals(messageSource, "1"))) {
            LogUtils.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg)" +
                    "|| (!TextUtils.isEmpty(messageSource) && TextUtils.equals(messageSource, \"1\"))");
            return false;
        }
        if (fliter != null) {
            return fliter.canShow(true);
        }
        return true;
    }


    @TargetApi(Build.VERSION_CODES.O)
    private void notifyCompatForApi25(Context context, int largeIcon, int smallIcon, String title, PendingIntent pendingIntent, int showInfoId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel "1" is created on every notification; re-creating an existing channel does not
        // reset its importance, so a user's changes to it persist.
        NotificationChannel channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        //是否在桌面icon右上角展示小红点
        channel.setShowBadge(true);
        notificationManager.createNotificationChannel(channel);

        // The builder must use the same channel id as the channel created above, or the
        // notification is not shown on API 26 and up.
        Notification.Builder builder = new Notification.Builder(context, "1");
        Bitmap largeIconBmp = BitmapFactory.decodeResource(context.getResources(), largeIcon);
        //设置状态栏的通知图标
        builder.setSmallIcon(smallIcon)
                //设置通知栏横条的图标
                .setLargeIcon(largeIconBmp)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                //点击通知后自动清除
                .setAutoCancel(true)
                .setContentText(msg)
                //角标
                .setNumber(1)
        ;

        Notification notification = builder.build();
        notificationManager.notify(showInfoId, notification);
    }

    private int randomIntValue() {
        Random r = new Random();
        // nextInt(50000) yields a request code from 0 to 49999 inclusive.
        int id = r.nextInt(50000);
        LogUtils.i(TAG, "randomIntValue:" + id);
        return id;
    }

    /**
     * 生成Notification并显示
     * @param context
     * @param largeIconId
     * @param smallIconId
     * @param title
     * @param showInfoId
     * @param gameInGameNotify
     */
    private void showNotificationIfNeed(Context context, int largeIconId, int smallIconId, String title, int showInfoId, boolean gameInGameNotify) {
        if (isShowNotification()) {
            // Null, empty and "0" all mean plain. For example, a Bundle without ex_layout yields
            // null and a JSON payload without it yields "", and both are shown as plain.
            if (TextUtils.isEmpty(layout) || "0".equals(layout)) {
                showNotification(context, largeIconId, smallIconId, title, showInfoId, gameInGameNotify);
            } else {
                showRichNotification(context, largeIconId, smallIconId, title, showInfoId, gameInGameNotify);
            }
        }
    }

    public void setPushMessageFliter(GPCPushMessageFliter fliter) {
        this.fliter = fliter;
    }



    /**
     * 推送丰富通知展示
     * @param context
     * @param iconLargeId
     * @param iconSmallId
     * @param title
     * @param showInfoId
     */
    private void showRichNotification(Context context, int iconLargeId, int iconSmallId, String title, int showInfoId, boolean gameInGameNotify) {
        // The rich path records receipt through the id-based receiveMessage instead of attaching
        // it to an intent, and does so before the suppression check below.
        String messageState = GPCMessageMarker.getMessageState(context);
        LogUtils.i(TAG, "showRichNotification messageState:" + messageState + " notify in game:" + gameInGameNotify);
        //记录消息接收状态
        GPCMessageMarker.receiveMessage(context, messageId, messageState);

        // 如果不展示则返回
        if(!gameInGameNotify && "5".equals(messageState)) {
            return;
        }

        // 通过IntentExtra传递messageId与messageState
        Bundle intentExtra = new Bundle();
        intentExtra.putString("messageId", messageId);
        intentExtra.putString("messageState", messageState);

        GPCRichNotificationHelper.Config config = new GPCRichNotificationHelper.Config();
        config.title = this.title;
        // Falls back to the title the handler supplies when the payload has none; isEmpty covers
        // both null (Bundle source) and "" (JSON source).
        if (TextUtils.isEmpty(config.title)) {
            config.title = title;
        }
        config.content = this.content;
        config.extra = this.extra;
        config.imageUrl = this.imageUrl;
        config.buttonName = this.buttonName;
        config.buttonExtra = this.buttonExtra;
        config.smallIcon = iconSmallId;
        config.largeIcon = iconLargeId;
        // These are the same two extras the plain path puts on its launch intent.
        config.intentExtra = intentExtra;
        config.originalData = this.originalData;
        LogUtils.i(TAG, "layout : " + layout);
        // Layouts "1" and "3" use the big-text generators and "2" and "4" the big-picture ones;
        // any other value, such as "7", falls back to showNotification with the handler's title.
        if ("1".equals(layout)) {
            GPCRichNotificationHelper.generateBigTextStyleOneNotification(context, config);
        } else if ("2".equals(layout)) {
            GPCRichNotificationHelper.generateBigPictureStyleTwoNotificationEx(context, config);
        } else if ("3".equals(layout)) {
            GPCRichNotificationHelper.generateBigTextStyleThreeNotification(context, config);
        } else if ("4".equals(layout)) {
            GPCRichNotificationHelper.generateBigPictureStyleFourNotificationEx(context, config);
        } else {
            showNotification(context, iconLargeId, iconSmallId, title, showInfoId, gameInGameNotify);
        }
    }


    private interface OnDownloadBitmapListener {
        /**
         * 图片下载完成
         *
         * @param bitmap 成功时返回下载的图片，失败时返回null
         */
        void onDownloadBitmapFinish(Bitmap bitmap);
    }

    /**
     * Returns null only for a null bundle; no key is required, and missing keys become null
     * fields.
     */
    public static GPCPushMessage create(Bundle bundle) {
        if (bundle != null) {
            String msg = bundle.getString("msg");
            String crm = bundle.getString("m_crm");
            String qid = bundle.getString("m_qid");
            String display = bundle.getString("m_display");
            String source = bundle.getString("m_source");

            String extra = bundle.getString("extra");
            String layout = bundle.getString("ex_layout");
            String title = bundle.getString("ex_title");
            String content = bundle.getString("ex_content");
            String imageUrl = bundle.getString("ex_image_url");
            String buttonName = bundle.getString("ex_button_name");
            String buttonExtra = bundle.getString("ex_button_extra");

            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + qid + ",display:" + display + ",source:" + source);
            LogUtils.d(TAG, "extra:" + extra + ",layout:" + layout + ",title:" + title + ",content:" +  content
                    + ",imageUrl:" + imageUrl + ",buttonName:" + buttonName + ",buttonExtra:" + buttonExtra);
            return new GPCPushMessage(msg, crm, qid, display, source, layout, title, content, imageUrl, buttonName, buttonExtra, extra);
        }
        return null;
    }

    /**
     * msg, m_qid and extra are required: getString throws for a missing key, and the exception is
     * caught, printed and turned into a null result, as is a null data object. m_crm, m_display
     * and m_source default to "" when absent or JSON null, and the ex_ fields default to ""
     * through optString.
     */
    public static GPCPushMessage create(JSONObject data) {
        try {
            String message = data.getString("msg");
            String qid = data.getString("m_qid");
            String crmInfo = "";
            if (!data.isNull("m_crm")) {
                crmInfo = data.getString("m_crm");
            }

            String display = "";
            if (!data.isNull("m_display")) {
                display = data.getString("m_display");
            }
            String sourceInfo = "";
            if (!data.isNull("m_source")) {
                sourceInfo = data.getString("m_source");
            }
            String extra = data.getString("extra");
            String layout = data.optString("ex_layout");
            String title = data.optString("ex_title");
            String content = data.optString("ex_content");
            String imageUrl = data.optString("ex_image_url");
            String buttonName = data.optString("ex_button_name");
            String buttonExtra = data.optString("ex_button_extra");

            LogUtils.d(TAG, "msg:" + message + ",crm:" + crmInfo + ",qid:" + qid + ",display:" + display + ",source:" + sourceInfo);
            LogUtils.d(TAG, "extra:" + extra + ",layout:" + layout + ",title:" + title + ",content:" +  content + ",imageUrl:" + imageUrl
            + ",buttonName:" + buttonName + ",buttonExtra:" + buttonExtra);
            return new GPCPushMessage(message, crmInfo, qid, display, sourceInfo, layout, title, content, imageUrl, buttonName, buttonExtra, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Class<?> getLaunchActivity(Context context) {
        Class<?> c = null;
        try {
            // Resolves the class of the app's launcher activity; any failure, including an app
            // with no launch intent, is caught and yields null.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
            String className = launchIntent.getComponent().getClassName();
            c = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }


}
