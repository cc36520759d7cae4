/*
 * Single callback for an acknowledge attempt; the exception alone carries the outcome.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Told whether a purchase was acknowledged.
 */
public interface PaymentClientAcknowledgePurchaseListener {
    void onAcknowledgeFinished(GPCException exception);
}
