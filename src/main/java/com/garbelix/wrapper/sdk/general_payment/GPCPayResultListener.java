/*
 * One callback that carries the outcome as a GPCWrapperException plus a result string.
 */
package com.garbelix.wrapper.sdk.general_payment;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

/**
 * Told how a payment ended: code "0" is paid.
 */
public interface GPCPayResultListener {
    void onPayFinish(GPCWrapperException exception, String result);
}
