/*
 * Handlers receive an event name with its data and reply through the listener.
 */
package com.brimelix.emulator;

/**
 * Handles a named event from the game and answers through the listener.
 */
public interface Observer {
    void onNotification(String eventName, String data, OnCompleteListener listener);
}
