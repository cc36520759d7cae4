/*
 * Contract that each store's client implements for the wrapper. Every operation except
 * onActivityResult answers through its listener argument rather than a return value. The Samsung
 * and Xiaomi clients report success with GPCWrapperException.noneException() and failure with a
 * coded exception. A caller runs init first; Xiaomi refuses purchases until init has connected.
 */
package com.garbelix.wrapper.sdk.payment.flow.client;

import android.content.Intent;

import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

/**
 * One store's billing, as the game drives it.
 */
public interface IGPCPaymentClient {
    void init(boolean isForeground, GPCPaymentClientInitializeListener initializedListener);

    /**
     * Returns whether this client handled the activity result. The Samsung and Xiaomi clients
     * always return false.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * purchaseFlowType is a product type string such as "inapp" or "subs". Each store reads only
     * the arguments it has use for: Samsung reads sku and signToken, and Xiaomi reads sku,
     * purchaseFlowType and hashedProfileId.
     */
    void purchaseFlow(String sku, String purchaseFlowType, String oldSKU, String oldPurchaseToken,
                      String profileId, int updateType, String hashedProfileId,
                      String payload, String signToken, String uid, GPCPaymentClientPurchasedListener purchasedListener);

    void querySkuDetails(List<String> inappSkus, List<String> subsSkus, GPCPaymentClientQuerySkuDetailsResponseListener responseListener);

    void queryPurchases(GPCPaymentClientQueryPurchasesListener listener);

    /**
     * Samsung answers this call at once with success. Xiaomi skips the store call for a purchase
     * that is already acknowledged.
     */
    void acknowledgePurchase(GPCPaymentClientPurchase purchase, String purchaseFlowType, GPCPaymentClientAcknowledgePurchaseListener listener);

    void consume(GPCPaymentClientPurchase purchase, String purchaseFlowType, GPCPaymentClientConsumePurchaseListener listener);

    void destroy();
}
