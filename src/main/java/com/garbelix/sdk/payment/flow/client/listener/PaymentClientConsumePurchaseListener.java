/*
 * Callback for a consume attempt; it returns the purchase with the exception so the caller knows
 * which one finished.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

/**
 * Told whether a purchase was consumed.
 */
public interface PaymentClientConsumePurchaseListener {
    void onConsumeFinished(GPCException exception, GPCPaymentClientPurchase purchase);
}
