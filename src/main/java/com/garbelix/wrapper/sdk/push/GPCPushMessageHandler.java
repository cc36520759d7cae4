/*
 * Abstract base that turns a push Intent into a GPCPushMessage and shows it. handle parses the
 * extras and attaches the raw Bundle and the filter set through setPushMessageFliter. It then
 * offers the message to generateNotification, and only when that returns false does it call notify
 * with the icons, title, id and in-game flag the subclass supplies. The filter is read on each
 * handle call, so it must be set before the intent arrives to take effect.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.wrapper.sdk.push.strategy.GPCPushMessageFliter;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

/**
 * GPC推送消息处理
 */
public abstract class GPCPushMessageHandler {
    private static final String TAG = "GPCPushMessageHandler";
    private Context context;
    private GPCPushMessageFliter filter;

    public GPCPushMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * 在游戏中是否允许弹出推送
     * @return
     */
    protected abstract boolean areNotificationsEnabledInGame();

    /**
     * 自定义的消息事件处理
     * @param context
     * @param message
     * @param qid
     * @return true表示处理,false表示继续执行父类的Notification生成算法
     */
    protected boolean generateNotification(Context context, String message, String qid, String messageState, Class<?> c) {
        // The default declines, so the built-in notification is shown unless a subclass returns
        // true.
        return false;
    }

    /**
     * 通知ID
     * @return
     */
    protected abstract int notificationId();

    /**
     * 通知大图标
     * @return
     */
    public abstract int notificationLargeIcon();

    /**
     * 通知小图标
     * @return
     */
    public abstract int notificationSmallIcon();

    /**
     * 通知标题
     * @return
     */
    protected abstract String notificationTitle();

    /**
     * 处理GPC推送消息
     * @param intent
     */
    public void handle(Intent intent) {
        LogUtils.d(TAG, "GPCPushMessageHandler:receiveMessage");
        Bundle bundle = intent.getExtras();
        GPCPushMessage pushMessage = GPCPushMessage.create(bundle);
        // An intent without extras gives a null Bundle and therefore a null message, and is
        // dropped here.
        if (pushMessage == null) {
            return;
        }
        pushMessage.setOriginalData(bundle);
        LogUtils.d(TAG, "pushMessage.setOriginalData : "+ bundle.toString());
        pushMessage.setPushMessageFliter(this.filter);
        // The subclass hook runs before isShowNotification, so a hook returning true bypasses the
        // crm, source and filter checks.
        if (!generateNotification(this.context, pushMessage.getMsg(), pushMessage.getMessageId(), GPCMessageMarker.getMessageState(this.context), pushMessage.getLaunchActivity(this.context))) {
            pushMessage.notify(this.context, notificationLargeIcon(), notificationSmallIcon(), notificationTitle(), notificationId(), areNotificationsEnabledInGame());
        }
    }

    /**
     * 设置推送消息过滤器
     * @param filter
     */
    public void setPushMessageFliter(GPCPushMessageFliter filter) {
        this.filter = filter;
    }
}
