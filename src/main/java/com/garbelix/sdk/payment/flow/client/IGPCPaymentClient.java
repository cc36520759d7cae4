/*
 * Every operation returns void and reports through its listener, so callers continue their flow
 * inside the callbacks.
 */
package com.garbelix.sdk.payment.flow.client;

import android.content.Intent;

import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

/**
 * One store's billing, as the SDK's payment flow drives it.
 */
public interface IGPCPaymentClient {
    void init(PaymentClientInitializeListener initializeListener);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void purchaseFlow(String skuId, String skuType, String accountId, String developerPayload, PaymentClientPurchasedListener purchasedListener);

    /**
     * In-app and subscription ids go in as separate lists, but the listener gets one combined list
     * of details.
     */
    void querySkuDetails(List<String> inAppSkuIds, List<String> subsSkuIds, PaymentClientQuerySkuDetailsResponseListener listener);

    void queryPurchases(PaymentClientQueryPurchasesListener listener);

    void acknowledgePurchase(GPCPaymentClientPurchase purchase, String paymentId, PaymentClientAcknowledgePurchaseListener listener);

    /**
     * The consume listener hands back the purchase, so the caller can match each result to its
     * request.
     */
    void consume(GPCPaymentClientPurchase purchase, String paymentId, PaymentClientConsumePurchaseListener listener);

    void destroy();
}
