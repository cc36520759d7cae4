/*
 * Adapts the SDK's payment client interface to a lazily built BillingManager and turns its numeric
 * billing response codes into GPCException results. Requests go out through manager(), and answers
 * come back through the BillingUpdatesListener methods this class implements, which look up the
 * listener stored by the matching request. Only one initialize listener and one purchase listener
 * are kept at a time, while consumes are tracked per purchase token. destroy releases the manager
 * only if one was built.
 */
package com.garbelix.tsh.pay.flow.client.google;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.tsh.pay.flow.client.google.billing.BillingManager;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TsH shop's Google Play client: drives the TsH BillingManager. A purchase takes the payload
 * the BillingManager builds its obfuscated ids from.
 */
public class GoogleBillingClient implements IGPCPaymentClient, BillingManager.BillingUpdatesListener {
    private final Activity activity;
    /**
     * Both maps are keyed by purchase token; an entry lives from consume until onConsumeFinished
     * for that token.
     */
    private final Map<String, PaymentClientConsumePurchaseListener> consumeListeners = new ConcurrentHashMap<>();
    private final Map<String, GPCPaymentClientPurchase> consumePurchases = new ConcurrentHashMap<>();
    private BillingManager billingManager;
    private PaymentClientInitializeListener initializeListener;
    private PaymentClientPurchasedListener purchasedListener;

    public GoogleBillingClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the BillingManager on the first call and reuses it afterwards, passing this object as
     * its update listener.
     */
    private BillingManager manager() {
        if (billingManager == null) {
            billingManager = new BillingManager(activity, this);
        }
        return billingManager;
    }

    private static GPCException exception(int responseCode) {
        // OK maps to the empty exception; any other code becomes an exception whose code is the
        // number as text, e.g. 3 gives "3".
        return responseCode == BillingClient.BillingResponseCode.OK ? GPCException.noneException() : GPCException.exception("" + responseCode);
    }

    @Override
    public void init(PaymentClientInitializeListener listener) {
        // The listener is stored before the manager is built, so the setup callbacks find it.
        initializeListener = listener;
        manager();
    }

    @Override
    public void onBillingClientSetupFinished() {
        if (initializeListener != null) {
            initializeListener.onInitialized(GPCException.noneException());
        }
    }

    @Override
    public void onBillingClientSetupFail() {
        if (initializeListener != null) {
            // Setup failure reports a fixed code pair rather than a billing response code.
            initializeListener.onInitialized(GPCException.exception("120303", "10"));
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request, so no activity result is taken here.
        return false;
    }

    @Override
    public void purchaseFlow(String skuId, String skuType, String accountId, String developerPayload, PaymentClientPurchasedListener listener) {
        // A later purchaseFlow replaces this listener, so only the latest purchase's outcome is
        // delivered.
        purchasedListener = listener;
        manager().queryProductDetails(skuId, skuType, accountId, developerPayload);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, String debugMessage, List<GPCPaymentClientPurchase> purchases) {
        if (purchasedListener == null) {
            return;
        }
        // OK with at least one purchase succeeds; USER_CANCELED gives "-3"; OK with no purchases
        // gives "-1" with the debug message; any other code, e.g. 7, gives "7" with the debug
        // message.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            purchasedListener.onPurchased(GPCException.noneException(), purchases);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            purchasedListener.onPurchased(GPCException.exception("-3"), null);
        } else if (responseCode == BillingClient.BillingResponseCode.OK) {
            purchasedListener.onPurchased(GPCException.exception("-1", debugMessage), null);
        } else {
            purchasedListener.onPurchased(GPCException.exception("" + responseCode, debugMessage), null);
        }
    }

    @Override
    public void querySkuDetails(List<String> inAppSkuIds, final List<String> subsSkuIds, final PaymentClientQuerySkuDetailsResponseListener listener) {
        final List<GPCPaymentClientSkuDetails> found = new ArrayList<>();
        // In-app details are queried first and the subscription query starts only inside its
        // callback, so the two never add to found at the same time.
        manager().queryProductDetailsAsync(BillingClient.SkuType.INAPP, inAppSkuIds, (inappResult, inapp) -> {
            if (inapp != null) {
                found.addAll(inapp);
            }
            manager().queryProductDetailsAsync(BillingClient.SkuType.SUBS, subsSkuIds, (subsResult, subs) -> {
                if (subs != null) {
                    found.addAll(subs);
                }
                // The in-app code wins when it failed, otherwise the subscription code is used:
                // in-app 6 and subs 0 report "6", yet details from both queries are still passed
                // on.
                listener.onSkuDetailsResponse(exception(inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        ? inappResult.getResponseCode() : subsResult.getResponseCode()), found);
            });
        });
    }

    @Override
    public void queryPurchases(final PaymentClientQueryPurchasesListener listener) {
        // Runs the in-app query, then the subscription query; a null list from either makes the
        // result "-1", while purchases from the other are still returned.
        manager().queryPurchasesAsync(BillingClient.SkuType.INAPP, inapp -> manager().queryPurchasesAsync(BillingClient.SkuType.SUBS, subs -> {
            List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
            if (inapp != null) {
                purchases.addAll(inapp);
            }
            if (subs != null) {
                purchases.addAll(subs);
            }
            listener.onQueryPurchasesFinished(inapp == null || subs == null ? GPCException.exception("-1") : GPCException.noneException(), purchases);
        }));
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String paymentId, final PaymentClientAcknowledgePurchaseListener listener) {
        // An already acknowledged purchase succeeds at once without calling the BillingManager.
        if (purchase.isAcknowledged()) {
            listener.onAcknowledgeFinished(GPCException.noneException());
            return;
        }
        manager().acknowledgePurchaseAsync(purchase.getToken(), purchase.getSku(), result -> listener.onAcknowledgeFinished(exception(result.getResponseCode())));
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String paymentId, PaymentClientConsumePurchaseListener listener) {
        // A second consume for a token still pending returns without calling its listener; only
        // the first listener hears the result.
        if (consumeListeners.containsKey(purchase.getToken())) {
            return;
        }
        consumePurchases.put(purchase.getToken(), purchase);
        consumeListeners.put(purchase.getToken(), listener);
        manager().consumeAsync(purchase.getToken(), paymentId);
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        // Removing the listener first means a repeated callback for the same token finds nothing
        // and is ignored.
        PaymentClientConsumePurchaseListener listener = consumeListeners.remove(token);
        if (listener != null) {
            listener.onConsumeFinished(exception(result), consumePurchases.remove(token));
        }
    }

    @Override
    public void destroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
    }
}
