/*
 * Callback of the restriction-based requestLimitState; on an error PaymentServiceImpl reports 0
 * for both state and priority.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Told the user's spending state (1 within the limits, 2 over one) and the first limit exceeded: 1 single, 2 daily, 3 monthly, 0 none.
 */
public interface PaymentLimitStateWithPriorityListener {
    void onLimitState(GPCException exception, int state, int priority);
}
