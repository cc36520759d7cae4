/*
 * Declares the calls by which the game starts, stops and tears down one push service, and asks
 * whether it is supported.
 */
package com.garbelix.wrapper.sdk.push;

/**
 * One push service as the game starts and stops it.
 */
public interface IGPCPushNotification {
    void initialize();

    void uninitialize();

    void onDestroy();

    boolean isSupported();
}
