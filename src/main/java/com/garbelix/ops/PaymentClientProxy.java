/*
 * Picks one IGPCPaymentClient for the activity in the constructor and forwards every later call to
 * it unchanged. Callers therefore deal with a single type whatever store backs the purchase.
 * Nothing here tracks whether init has run or destroy was called, so any call order the client
 * needs is the caller's to keep.
 */
package com.garbelix.ops;

import android.app.Activity;

import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.google.GoogleIabPaymentClient;
import com.garbelix.sdk.payment.flow.client.huawei.HuaweiPaymentClient2;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.tsh.pay.flow.client.google.GoogleBillingClient;
import com.garbelix.wrapper.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

/**
 * The TsH shop's store client, one per owner: Google Play through the TsH BillingManager, Bazaar
 * through the in-app billing v3 helper, Huawei through its IAP 3 client.
 */
public class PaymentClientProxy {
    /**
     * Final and set once in the constructor, so a proxy never switches store; a different payment
     * type needs a new proxy.
     */
    private final IGPCPaymentClient client;

    public PaymentClientProxy(Activity activity, PaymentType paymentType) {
        // Only BAZAAR and HUAWEI get their own clients. Every other value, null included, falls
        // through to GoogleBillingClient.
        if (paymentType == PaymentType.BAZAAR) {
            // The BAZAAR client is also handed the payment type, unlike the other two.
            client = new GoogleIabPaymentClient(activity, paymentType);
        } else if (paymentType == PaymentType.HUAWEI) {
            client = new HuaweiPaymentClient2(activity);
        } else {
            client = new GoogleBillingClient(activity);
        }
    }

    public void init(PaymentClientInitializeListener listener) {
        client.init(listener);
    }

    /**
     * The purchase and account id pass through untouched. Consume and acknowledgePurchase return
     * nothing, so outcomes arrive only through their listeners.
     */
    public void consume(GPCPaymentClientPurchase purchase, String accountId, PaymentClientConsumePurchaseListener listener) {
        client.consume(purchase, accountId, listener);
    }

    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String accountId, PaymentClientAcknowledgePurchaseListener listener) {
        client.acknowledgePurchase(purchase, accountId, listener);
    }

    public void queryPurchases(PaymentClientQueryPurchasesListener listener) {
        client.queryPurchases(listener);
    }

    /**
     * Subscriptions first, then in-app products, as the shop's composer lists them.
     */
    public void querySkuDetails(List<String> subsSkuIds, List<String> inAppSkuIds, PaymentClientQuerySkuDetailsResponseListener listener) {
        client.querySkuDetails(inAppSkuIds, subsSkuIds, listener);
    }

    public void destroy() {
        // Forwards to the client's own destroy; the proxy keeps no state of its own to release.
        client.destroy();
    }
}
