/*
 * Hands out the external payment, payment, purchase and subscription services. Each getter first
 * asks the inherited getSpyObject for an object of the interface type. If one comes back, its
 * class name is logged at error level and it is returned as is; otherwise a new default
 * implementation is created. No instance is cached, so each call without a spy yields a new
 * object.
 */
package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.payment.external.ExPaymentService;
import com.garbelix.sdk.payment.external.ExPaymentServiceImpl;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.payment.service.PurchaseService;
import com.garbelix.sdk.payment.service.SubscriptionService;
import com.garbelix.sdk.payment.service.SubscriptionServiceImpl;
import com.garbelix.sdk.payment.service.PurchaseServiceImpl;
import com.garbelix.sdk.payment.service.PaymentServiceImpl;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

public final class PaymentFactory extends ModuleBaseFactory {

    private static final String TAG = "PaymentFactory";

    public static ExPaymentService getExPaymentService(){
        // A null result is the usual case and leads to the default implementation below. The same
        // pattern repeats in the other three getters.
        ExPaymentService service = getSpyObject(ExPaymentService.class);
        if(null != service) {
            LogUtils.e(TAG, service.getClass().getName() + " is a spy.");
            return service;
        }
        return new ExPaymentServiceImpl();
    }

    public static PaymentService getPaymentService(){
        PaymentService service = getSpyObject(PaymentService.class);
        if(null != service) {
            LogUtils.e(TAG, service.getClass().getName() + " is a spy.");
            return service;
        }
        return new PaymentServiceImpl();
    }

    public static PurchaseService getPurchaseService(){
        PurchaseService service = getSpyObject(PurchaseService.class);
        if(null != service) {
            LogUtils.e(TAG, service.getClass().getName() + " is a spy.");
            return service;
        }
        return new PurchaseServiceImpl();
    }

    public static SubscriptionService getSubscriptionService() {
        SubscriptionService service = getSpyObject(SubscriptionService.class);

        if (null != service) {
            LogUtils.e(TAG, service.getClass().getName() + " is a spy.");
            return service;
        }

        return new SubscriptionServiceImpl();
    }

}
