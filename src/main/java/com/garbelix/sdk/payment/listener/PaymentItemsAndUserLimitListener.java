/*
 * Callback of loadItemsAndUserLimit; PaymentServiceImpl passes a null result whenever the
 * exception is set.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.ops.PaymentItemsResult;

/**
 * Given the game's shop items as the backend lists them.
 */
public interface PaymentItemsAndUserLimitListener {
    void onPaymentItemsLoadFinished(GPCException exception, PaymentItemsResult itemsResult);
}
