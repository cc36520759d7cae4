/*
 * Single callback taking a numeric result code and a suggestion string.
 */
package com.garbelix.wrapper.sdk.module.operations;

/**
 * Told when the operations SDK is ready: code 0 is success, with the SDK's suggestion text.
 */
public interface GPCOperationsPreparedListener {
    void onPrepared(int code, String suggestion);
}
