/*
 * Forwards every call to PaymentFactory.getPaymentService without caching, so it returns whatever
 * instance that factory gives.
 */
package com.garbelix.ops;

import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.utils.factory.PaymentFactory;

/**
 * The payment service the TsH shop loads its items from.
 */
public class PaymentServiceFactory {

    public static PaymentService getPaymentService() {
        return PaymentFactory.getPaymentService();
    }
}
