/*
 * Two forms of one handler: the first returns the reply string, the second passes it to the
 * listener.
 */
package com.garbelix.wrapper.sdk.wrapper;

/**
 * Handles named events from the game: answered at once, or later through the listener.
 */
public interface Observer {
    String onNotification(String eventName, String data);

    void onNotification(String eventName, String data, OnCompleteListener listener);
}
