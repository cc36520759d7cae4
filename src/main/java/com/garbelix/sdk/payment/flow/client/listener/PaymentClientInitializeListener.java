/*
 * Single callback for client setup; the exception carries the only result.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Told when the store client is ready, or why it is not.
 */
public interface PaymentClientInitializeListener {
    void onInitialized(GPCException exception);
}
