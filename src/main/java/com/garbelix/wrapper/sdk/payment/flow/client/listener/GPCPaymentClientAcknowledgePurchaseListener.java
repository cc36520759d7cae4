/*
 * Callback for acknowledgePurchase; the shown clients pass noneException on success, a coded
 * exception otherwise.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

/**
 * Told whether a purchase was acknowledged.
 */
public interface GPCPaymentClientAcknowledgePurchaseListener {
    void onAcknowledgeFinished(GPCWrapperException exception);
}
