/*
 * Callback for a purchases query: one exception for the whole query plus the list of purchases
 * found.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

/**
 * Given the purchases the account owns.
 */
public interface PaymentClientQueryPurchasesListener {
    void onQueryPurchasesFinished(GPCException exception, List<GPCPaymentClientPurchase> purchases);
}
