/*
 * Broadcasts named notifications to a process-wide list of observers held by a lazily created
 * singleton. Each observer is registered once, since duplicates by equals are skipped, and each
 * post calls the observers in registration order.
 */
package com.garbelix.wrapper.sdk.bridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class GPCBridgeNotificationManager {
    private static final String TAG = "GPCBridgeNotificationManager";
    private static GPCBridgeNotificationManager instance;
    private ArrayList<IGPCBridgeNotificationObserver> observerList = new ArrayList<>();

    public static synchronized GPCBridgeNotificationManager sharedInstance() {
        if (instance == null) {
            instance = new GPCBridgeNotificationManager();
        }
        return instance;
    }

    public void addObserver(IGPCBridgeNotificationObserver observer) {
        if (!this.observerList.contains(observer)) {
            this.observerList.add(observer);
        }
    }

    public void clear() {
        this.observerList.clear();
    }

    /**
     * An exception from one observer is logged and the remaining observers still run. An observer
     * must not add or remove observers during the call, because the ArrayList iterator would then
     * throw on its next step.
     */
    public void postNotification(GPCBridgeNotification notification) {
        Iterator<IGPCBridgeNotificationObserver> it = this.observerList.iterator();
        while (it.hasNext()) {
            IGPCBridgeNotificationObserver observer = it.next();
            try {
                observer.onNotification(notification);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
    }

    public void postNotification(String name, Map param, Map extend) {
        GPCBridgeNotification notification = new GPCBridgeNotification();
        notification.name = name;
        notification.param = param;
        notification.extend = extend;
        postNotification(notification);
    }

    /**
     * Removes by equals; an observer that is not in the list is ignored.
     */
    public void removeObserver(IGPCBridgeNotificationObserver observer) {
        if (this.observerList.contains(observer)) {
            this.observerList.remove(observer);
        }
    }
}
