/*
 * Callback for init; the shown clients report a failed setup with one fixed code pair, whatever
 * the store's own code was.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

/**
 * Told when the store client is ready, or why it is not.
 */
public interface GPCPaymentClientInitializeListener {
    void onInitialized(GPCWrapperException exception);
}
