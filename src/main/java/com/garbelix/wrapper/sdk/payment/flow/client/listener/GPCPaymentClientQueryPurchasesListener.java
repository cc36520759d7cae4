/*
 * Callback for queryPurchases; the shown clients always pass a list, even on error, holding
 * whatever could be converted.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

/**
 * Given the purchases the account owns.
 */
public interface GPCPaymentClientQueryPurchasesListener {
    void onQueryPurchasesFinished(GPCWrapperException exception, List<GPCPaymentClientPurchase> purchases);
}
