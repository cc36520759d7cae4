/*
 * Receives one event's reply as a single string once the event has been handled.
 */
package com.brimelix.emulator;

/**
 * Given an event's reply, a JSON string.
 */
public interface OnCompleteListener {
    void onComplete(String result);
}
