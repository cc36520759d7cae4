/*
 * Callback for consume; the shown clients return the same purchase they were given, with
 * noneException or a coded exception.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

/**
 * Told whether a purchase was consumed.
 */
public interface GPCPaymentClientConsumePurchaseListener {
    void onConsumeFinished(GPCWrapperException exception, GPCPaymentClientPurchase purchase);
}
