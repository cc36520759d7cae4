/*
 * Adapts the GetApps BillingClient to IGPCPaymentClient. init's connection callback sets ready,
 * and a disconnect clears it; only purchaseFlow checks it. purchasedListener serves as both the
 * waiting purchase callback and the busy marker: purchaseFlow sets it, and onPurchasesUpdated
 * clears it, whether the update came from the store or was built here. The query methods chain an
 * in-app query and then a subscription query, collecting results across both callbacks.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.xiaomi;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.wrapper.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Xiaomi GetApps billing. Errors come back as GetApps' response code, a canceled purchase as "-3",
 * a purchase while one runs as "-2", and calls before init as "-1".
 */
public class XiaomiBillingPaymentClient implements IGPCPaymentClient, PurchasesUpdatedListener {
    private static final String TAG = "XiaomiBillingPaymentClient";
    private final Activity activity;
    private final BillingClient billingClient;
    /**
     * True from a successful setup until the next disconnect. The query, acknowledge and consume
     * calls do not check it.
     */
    private boolean ready;
    /**
     * Type of the purchase in progress. onPurchasesUpdated uses it to tag the purchases it
     * converts.
     */
    private String purchaseFlowType = BillingClient.SKU_TYPE_INAPP;
    /**
     * Non-null exactly while a purchase flow waits for its outcome.
     */
    private GPCPaymentClientPurchasedListener purchasedListener;

    public XiaomiBillingPaymentClient(Activity activity) {
        this.activity = activity;
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).build();
    }

    private static GPCWrapperException error(BillingResult result) {
        return result.getResponseCode() == BillingClient.OK ? GPCWrapperException.noneException()
                : GPCWrapperException.exception("" + result.getResponseCode(), result.getDebugMessage());
    }

    private List<GPCPaymentClientPurchase> convert(String type, List<Purchase> purchases) {
        List<GPCPaymentClientPurchase> converted = new ArrayList<>();
        // A null list counts as empty. A purchase that fails to convert is logged and dropped.
        for (Purchase purchase : purchases == null ? Collections.<Purchase>emptyList() : purchases) {
            try {
                converted.add(new GPCPaymentClientPurchase(type, purchase));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert purchase", e);
            }
        }
        return converted;
    }

    @Override
    public void init(boolean isForeground, final GPCPaymentClientInitializeListener initializedListener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                ready = billingResult.getResponseCode() == BillingClient.OK;
                initializedListener.onInitialized(ready ? GPCWrapperException.noneException()
                        : GPCWrapperException.exception("120303", "10"));
            }

            @Override
            public void onBillingServiceDisconnected() {
                ready = false;
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void purchaseFlow(final String sku, final String purchaseFlowType, String oldSKU, String oldPurchaseToken, String profileId,
                             int updateType, final String hashedProfileId, String payload, String signToken, String uid,
                             final GPCPaymentClientPurchasedListener listener) {
        // The busy check comes before the ready check, so a second call gets "-2" even if the
        // connection has dropped meanwhile.
        if (purchasedListener != null) {
            listener.onPurchased(GPCWrapperException.exception("-2"), null);
            return;
        }
        if (!ready) {
            listener.onPurchased(GPCWrapperException.exception("-1"), null);
            return;
        }
        // The listener is stored before the query, so every later path ends in onPurchasesUpdated,
        // which clears it.
        this.purchasedListener = listener;
        this.purchaseFlowType = purchaseFlowType;
        billingClient.querySkuDetailsAsync(purchaseFlowType, Collections.singletonList(sku), (result, details) -> {
            // An OK answer with no details becomes code 4, and any other code is kept. In both
            // cases the message is "product <sku> not found".
            if (details.isEmpty()) {
                onPurchasesUpdated(new BillingResult(result.getResponseCode() == BillingClient.OK ? 4 : result.getResponseCode(),
                        "product " + sku + " not found"), null);
                return;
            }
            // Only the first product is launched, and hashedProfileId goes in as the third
            // argument. A non-OK launch is reported at once, since no store update will follow.
            BillingResult launched = billingClient.launchBillingFlow(activity, details.get(0), hashedProfileId);
            if (launched.getResponseCode() != BillingClient.OK) {
                onPurchasesUpdated(launched, null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Reads and clears the listener before anything else. A repeated update, or one that
        // arrives while no flow waits, is therefore dropped.
        GPCPaymentClientPurchasedListener listener = purchasedListener;
        purchasedListener = null;
        if (listener == null) {
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.USER_CANCELED) {
            listener.onPurchased(GPCWrapperException.exception("-3", "USER_CANCELED"), null);
        } else if (billingResult.getResponseCode() != BillingClient.OK || purchases == null || purchases.isEmpty()) {
            listener.onPurchased(GPCWrapperException.exception("" + billingResult.getResponseCode(), billingResult.getDebugMessage()), null);
        } else {
            listener.onPurchased(GPCWrapperException.noneException(), convert(purchaseFlowType, purchases));
        }
    }

    @Override
    public void querySkuDetails(List<String> inappSkus, final List<String> subsSkus, final GPCPaymentClientQuerySkuDetailsResponseListener responseListener) {
        final List<GPCPaymentClientSkuDetails> found = new ArrayList<>();
        // found collects in-app details first and then subscription details. The answer waits
        // until both queries have returned.
        billingClient.querySkuDetailsAsync(BillingClient.SKU_TYPE_INAPP, inappSkus, (inappResult, inapp) -> {
            add(found, inapp);
            billingClient.querySkuDetailsAsync(BillingClient.SKU_TYPE_SUBS, subsSkus, (subsResult, subs) -> {
                add(found, subs);
                // An in-app error takes precedence. For example, a failed in-app query with a
                // working subscription query reports the in-app code along with the subscriptions
                // found.
                responseListener.onSkuDetailsResponse(inappResult.getResponseCode() != BillingClient.OK ? error(inappResult) : error(subsResult), found);
            });
        });
    }

    private static void add(List<GPCPaymentClientSkuDetails> found, List<SkuDetails> details) {
        for (SkuDetails detail : details) {
            GPCPaymentClientSkuDetails converted = new GPCPaymentClientSkuDetails();
            converted.setType(detail.getType());
            converted.setSku(detail.getSku());
            converted.setTitle(detail.getTitle());
            converted.setPrice(detail.getPrice());
            converted.setPriceAmountMicros(detail.getPriceAmountMicros());
            converted.setPriceCurrencyCode(detail.getPriceCurrencyCode());
            // GetApps details carry no separate original price here, so the original price repeats
            // the current one.
            converted.setOriginalPrice(detail.getPrice());
            converted.setOriginalPriceAmountMicros(detail.getPriceAmountMicros());
            found.add(converted);
        }
    }

    @Override
    public void queryPurchases(final GPCPaymentClientQueryPurchasesListener listener) {
        // Each purchase is tagged with the type of the query that returned it. The error is chosen
        // as in querySkuDetails: an in-app failure wins over the subscription result.
        billingClient.queryPurchasesAsync(BillingClient.SKU_TYPE_INAPP, (inappResult, inapp) ->
                billingClient.queryPurchasesAsync(BillingClient.SKU_TYPE_SUBS, (subsResult, subs) -> {
                    List<GPCPaymentClientPurchase> purchases = convert(BillingClient.SKU_TYPE_INAPP, inapp);
                    purchases.addAll(convert(BillingClient.SKU_TYPE_SUBS, subs));
                    listener.onQueryPurchasesFinished(inappResult.getResponseCode() != BillingClient.OK ? error(inappResult) : error(subsResult), purchases);
                }));
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String purchaseFlowType, GPCPaymentClientAcknowledgePurchaseListener listener) {
        // An already acknowledged purchase gets success without a store call. Otherwise the
        // store's result is returned synchronously and reported at once.
        if (purchase.isAcknowledged()) {
            listener.onAcknowledgeFinished(GPCWrapperException.noneException());
            return;
        }
        listener.onAcknowledgeFinished(error(billingClient.acknowledgePurchase(purchase.getToken())));
    }

    @Override
    public void consume(final GPCPaymentClientPurchase purchase, String purchaseFlowType, final GPCPaymentClientConsumePurchaseListener listener) {
        // Consumes by token, and gives the listener back the wrapper purchase it was passed rather
        // than the token the store returns.
        billingClient.consumeAsync(purchase.getToken(), (result, token) -> listener.onConsumeFinished(error(result), purchase));
    }

    @Override
    public void destroy() {
        billingClient.endConnection();
    }
}
