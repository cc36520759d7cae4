/*
 * Callback of the single-amount requestLimitState. On error PaymentServiceImpl reports state 0, so
 * check the exception first.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Told the user's spending state: 0 no limit, 1 within the limit, 2 over it.
 */
public interface GPCPaymentLimitStateListener {
    void onLimitState(GPCException exception, int state);
}
