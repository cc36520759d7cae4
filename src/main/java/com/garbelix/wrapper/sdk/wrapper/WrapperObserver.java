/*
 * Keeps a map from event name to a list of observers and sends events to them. Adding puts an
 * observer in its event's list once, creating the list on first use, and removing takes it out
 * again. The synchronous notify returns the answer of the first observer in the list. The listener
 * form passes the event to every observer in registration order. Events with no list, or with an
 * empty one, reach no observer.
 */
package com.garbelix.wrapper.sdk.wrapper;

import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WrapperObserver {
  private final String TAG = "WrapperRegisterCenter";
  /**
   * Keyed by event name; each list keeps insertion order and stays in the map, possibly empty,
   * after its observers are removed.
   */
  private final HashMap<String, List<Observer>> observers = new HashMap<>();

  public void addObserver(String eventName, Observer observer) {
    LogUtils.d(TAG, "addObserver$" + "eventName:" + eventName + " —— observer:" + observer.toString());

    if (!this.observers.containsKey(eventName)) {
      LogUtils.d(TAG, "addObserver$" + "eventName: current event not exist");
      this.observers.put(eventName, new ArrayList<>());
    }

    List<Observer> list = this.observers.get(eventName);
    // Duplicates are found by equals and skipped, so registering one observer twice leaves a
    // single entry.
    if(!list.contains(observer)){
      LogUtils.d(TAG, "addObserver$" + "eventName: current event not contain the observer");
      list.add(observer);
    }
  }

  // Only the first registered observer answers a synchronous call.
  public String notify(String eventName, String data) {
    if (!this.observers.containsKey(eventName)) {
      LogUtils.d(TAG, "notify$" + "eventName: current event not exist");
    }
    List<Observer> list = this.observers.get(eventName);
    if (list == null) {
      LogUtils.d(TAG, "notify$" + "eventName: current observers empty");
    } else {
      Iterator<Observer> iterator = list.iterator();
      Observer observer;
      if (iterator.hasNext()) {
        observer = iterator.next();
        return observer.onNotification(eventName, data);
      }
    }

    // Returned both when no list exists and when the list is empty.
    return "";
  }

  public void notify(String eventName, String data, OnCompleteListener onCompleteListener) {
    if (!this.observers.containsKey(eventName)) {
      LogUtils.d(TAG, "notify$" + "eventName: current event not exist");
    }

    List<Observer> list = this.observers.get(eventName);
    if (list == null) {
      LogUtils.d(TAG, "notify$" + "eventName: current observers empty");
    } else {
      Iterator<Observer> iterator = list.iterator();

      while(iterator.hasNext()) {
        Observer observer = iterator.next();
        observer.onNotification(eventName, data, onCompleteListener);
      }
    }
  }

  public void removeObserver(String eventName, Observer observer) {
    // An unknown event name is only logged, and nothing is removed.
    if (!this.observers.containsKey(eventName)) {
      LogUtils.d(TAG, "removeObserver$" + "eventName: current event not exist");
    } else {
      LogUtils.d(TAG, "removeObserver$" +  "eventName:" + eventName + "observer:" + observer.toString());
      List<Observer> list = this.observers.get(eventName);
      if(list.contains(observer)){
        LogUtils.d(TAG, "removeObserver$" + "eventName: current event not contains observer");
        list.remove(observer);
      }
    }
  }
}
