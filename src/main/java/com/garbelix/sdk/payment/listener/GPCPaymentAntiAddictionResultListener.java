/*
 * Callback of PaymentService.antiAddiction; PaymentServiceImpl fills allowed and exceededLimit
 * from the reply's allowed and exceeded fields.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Told whether a minor may spend the amounts asked, and which limit (single, daily, monthly) they exceed.
 */
public interface GPCPaymentAntiAddictionResultListener {
    void onAntiAddictionResult(GPCException exception, boolean allowed, String exceededLimit);
}
