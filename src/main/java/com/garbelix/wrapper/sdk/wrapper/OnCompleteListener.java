/*
 * One callback that receives the reply string once the event is handled.
 */
package com.garbelix.wrapper.sdk.wrapper;

/**
 * Given an event's reply, a WrapperResult JSON string.
 */
public interface OnCompleteListener {
    void onComplete(String result);
}
