/*
 * Routes named events to registered observers: a map holds, for each event name, the observers
 * added under it, and notify passes the same data and listener to each of them in the order they
 * were added. addObserver creates an event's list on first use and skips an observer already
 * present. removeObserver takes one out. Lists are never removed from the map, so an event stays
 * known after its last observer leaves.
 */
package com.brimelix.emulator;

import com.brimelix.emulator.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通知中心
 */

public class WrapperObserver {
    private final String TAG = "WrapperRegisterCenter";

    /**
     * Keyed by event name; each list holds distinct observers, compared with equals, in
     * registration order.
     */
    private final HashMap<String, List<Observer>> observers = new HashMap<>();

    /**
     * 添加订阅
     * @param eventName
     * @param observer
     */
    public void addObserver(String eventName, Observer observer) {
        LogUtils.d(TAG, "addObserver$eventName:" + eventName + "observer:" + observer.toString());

        if(!observers.containsKey(eventName)) {
            LogUtils.d(TAG, "addObserver$eventName: current event not exist");
            observers.put(eventName, new ArrayList<>());
        }

        // Adding the same observer twice leaves one entry, so notify reaches it only once per
        // call.
        if(!observers.get(eventName).contains(observer)) {
            LogUtils.d(TAG, "addObserver$eventName: current event not contain the observer");
            observers.get(eventName).add(observer);
        }
    }

    /**
     * 发消息进行通知
     * @param eventName
     * @param data
     * @param listener
     */
    public void notify(String eventName, String data, OnCompleteListener listener) {
        // This branch only logs; the null check below is what ends the call for an unknown event.
        if(!observers.containsKey(eventName)) {
            LogUtils.d(TAG, "notify$eventName: current event not exist");
        }

        List<Observer> list = observers.get(eventName);

        if(list == null) {
            LogUtils.d(TAG, "notify$eventName: current observers empty");
            return;
        }

        // Observers run one after another on the caller's thread.
        for (Observer observer : list) {
            observer.onNotification(eventName, data, listener);
        }
    }

    /**
     * 移除订阅
     * @param eventName
     * @param observer
     */
    public void removeObserver(String eventName, Observer observer) {
        if(!observers.containsKey(eventName)) {
            LogUtils.d(TAG, "removeObserver$eventName: current event not exist");
            return;
        }

        LogUtils.d(TAG, "removeObserver$eventName:" + eventName + "observer:" + observer.toString());

        // remove drops the first equal entry; the list stays in the map even when it becomes
        // empty.
        if(observers.get(eventName).contains(observer)) {
            LogUtils.d(TAG, "removeObserver$eventName: current event not contains observer");
            observers.get(eventName).remove(observer);
        }
    }
}
