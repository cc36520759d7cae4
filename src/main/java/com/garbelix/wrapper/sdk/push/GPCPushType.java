/*
 * Names the push services a registration can target; FCM is the only constant.
 */
package com.garbelix.wrapper.sdk.push;

/**
 * The push services a device can be registered with; the name is what the backend is sent.
 */
public enum GPCPushType {
    FCM
}
