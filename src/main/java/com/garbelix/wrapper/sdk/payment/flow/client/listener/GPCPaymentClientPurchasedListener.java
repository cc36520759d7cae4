/*
 * Callback for purchaseFlow; in the shown clients a failure comes with a null list, and success
 * with a list that may be empty.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

/**
 * Told how a purchase flow ended, with the purchases made.
 */
public interface GPCPaymentClientPurchasedListener {
    void onPurchased(GPCWrapperException exception, List<GPCPaymentClientPurchase> purchases);
}
