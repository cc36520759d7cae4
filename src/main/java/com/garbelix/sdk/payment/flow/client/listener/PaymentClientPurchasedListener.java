/*
 * Callback for a purchase flow; it takes a list because one flow may report several purchases
 * alongside one exception.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

/**
 * Told how a purchase flow ended, with the purchases made.
 */
public interface PaymentClientPurchasedListener {
    void onPurchased(GPCException exception, List<GPCPaymentClientPurchase> purchases);
}
