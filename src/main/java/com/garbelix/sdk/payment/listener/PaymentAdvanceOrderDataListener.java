/*
 * Callback of getWeChatOrder; PaymentServiceImpl passes an empty string whenever the exception is
 * set.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Given the advance order's payment data (JSON) to hand to the payment app.
 */
public interface PaymentAdvanceOrderDataListener {
    void onAdvanceOrderData(GPCException exception, String orderData);
}
