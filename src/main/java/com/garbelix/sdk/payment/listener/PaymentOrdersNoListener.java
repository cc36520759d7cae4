/*
 * Callback of getAlipayOrder; the order number is empty when the reply has none or the call
 * failed.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Given the number of the order the backend opened.
 */
public interface PaymentOrdersNoListener {
    void onOrdersNo(GPCException exception, String orderNo);
}
