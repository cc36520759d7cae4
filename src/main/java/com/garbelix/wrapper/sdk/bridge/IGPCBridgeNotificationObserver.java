/*
 * Single method, called with each posted notification's name, parameters and extended payload.
 */
package com.garbelix.wrapper.sdk.bridge;

/**
 * Receives every notification posted on GPCBridgeNotificationManager.
 */
public interface IGPCBridgeNotificationObserver {
    void onNotification(GPCBridgeNotification notification);
}
