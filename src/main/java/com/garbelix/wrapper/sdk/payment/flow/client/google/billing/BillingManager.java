/*
 * Wraps one Play BillingClient for the Google client. Every request goes through executeWhenReady,
 * which runs it at once while the client is ready and otherwise reconnects first. Query,
 * acknowledge and consume results go to the listener passed with the request, or to
 * BillingUpdatesListener.onConsumeFinished for consumes. Every purchase outcome goes through
 * onPurchasesUpdated, whether it comes from Play or is built here when the flow cannot start.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Play Billing for the wrapper's Google client: connects when created and again before a request
 * whenever the connection is lost, and reports everything to its BillingUpdatesListener. A
 * purchase flow always ends in onPurchasesUpdated; a request whose reconnection fails is answered
 * with the failing result.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    private final Activity activity;
    private final BillingUpdatesListener listener;
    /**
     * Tokens with a consume in flight. A token is added before the request and removed when Play
     * answers or the reconnection fails, so the same token can be consumed again after a finished
     * attempt.
     */
    private final Set<String> consumingTokens = new HashSet<>();
    private BillingClient billingClient;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onBillingClientSetupFail();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(int responseCode, String debugMessage, List<Purchase> purchases);
    }

    public interface QueryPurchasesListener {
        void onQueryPurchasesFinished(List<Purchase> inappPurchases, List<Purchase> subPurchases);
    }

    /** How a request answers when the connection it waits for can't be made. */
    private interface Failure {
        void answer(BillingResult failed);
    }

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // setListener(this) sends every Play purchase update to onPurchasesUpdated in this class.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this)
                .build();
        // No request is waiting at this point, so the outcome goes to onBillingClientSetupFinished
        // or onBillingClientSetupFail.
        startServiceConnection();
    }

    public void startServiceConnection() {
        connect(null, null);
    }

    /**
     * With a null whenReady, the setup outcome goes to the BillingUpdatesListener. Otherwise the
     * outcome goes only to whenReady or whenFailed, so a reconnect made for a request never fires
     * the setup callbacks. executeWhenReady always passes both arguments.
     */
    private void connect(final Runnable whenReady, final Failure whenFailed) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "Setup finished: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (whenReady != null) {
                        whenReady.run();
                    } else {
                        listener.onBillingClientSetupFinished();
                    }
                } else if (whenReady == null) {
                    listener.onBillingClientSetupFail();
                } else {
                    whenFailed.answer(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    private void executeWhenReady(Runnable request, Failure failure) {
        if (billingClient.isReady()) {
            request.run();
        } else {
            connect(request, failure);
        }
    }

    /**
     * Looks the product up, then opens Play's purchase screen for it: the first offer of a
     * subscription, replacing the old purchase when one is given. The hashed profile id goes to Play
     * as the obfuscated account id and the profile id as the obfuscated profile id; Play takes no
     * payload, so the sign token is not sent.
     */
    public void initiatePurchaseFlow(final String sku, final String type, final String oldSku, final String oldToken,
                                     final String profileId, final int updateType, final String hashedProfileId,
                                     final String signToken) {
        querySkuDetailsAsync(type, Collections.singletonList(sku), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> detailsList) {
                // A null list also arrives here when the reconnection failed. An OK answer with no
                // product becomes ITEM_UNAVAILABLE, so an unknown sku ends as a failed purchase
                // carrying the message "product <sku> not found" instead of an OK code.
                if (detailsList == null || detailsList.isEmpty()) {
                    int code = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : billingResult.getResponseCode();
                    onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code)
                            .setDebugMessage("product " + sku + " not found").build(), null);
                    return;
                }
                // Only the first product is used, since the query asked for a single sku.
                ProductDetails details = detailsList.get(0);
                BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details);
                // One-time products have no subscription offers, so only subscriptions get an
                // offer token.
                if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
                    product.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
                }
                BillingFlowParams.Builder flow = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(product.build()))
                        .setObfuscatedAccountId(hashedProfileId)
                        .setObfuscatedProfileId(profileId);
                // updateType is passed to Play as the subscription replacement mode. Without an
                // old token the flow is a plain new purchase.
                if (!TextUtils.isEmpty(oldToken)) {
                    flow.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(oldToken).setSubscriptionReplacementMode(updateType).build());
                }
                // An OK launch means Play shows its screen and later calls onPurchasesUpdated. Any
                // other code means no screen was shown, so the failure is reported right away.
                BillingResult launched = billingClient.launchBillingFlow(activity, flow.build());
                if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    onPurchasesUpdated(launched, null);
                }
            }
        });
    }

    public void querySkuDetailsAsync(final String type, final List<String> skus, final ProductDetailsResponseListener responseListener) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                // A null sku list is treated as empty.
                for (String sku : skus == null ? new ArrayList<String>() : skus) {
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build());
                }
                // With no products, the listener gets OK and an empty list without any query being
                // sent to Play.
                if (products.isEmpty()) {
                    responseListener.onProductDetailsResponse(BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.OK).build(), new ArrayList<>());
                    return;
                }
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                        responseListener);
            }
        }, failed -> responseListener.onProductDetailsResponse(failed, null));
    }

    /**
     * In-app purchases first, then subscriptions; a type whose query fails gives null.
     */
    public void queryPurchases(final QueryPurchasesListener queryListener) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                // The subscription query starts only from inside the in-app callback. Each type is
                // checked on its own, so an in-app failure still leaves the subscriptions list
                // available. A failed reconnection gives null for both types.
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        (inappResult, inapp) -> billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                (subsResult, subs) -> queryListener.onQueryPurchasesFinished(
                                        ok(inappResult) ? inapp : null, ok(subsResult) ? subs : null)));
            }
        }, failed -> queryListener.onQueryPurchasesFinished(null, null));
    }

    private static boolean ok(BillingResult result) {
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void acknowledgePurchaseAsync(final String token, String type, final AcknowledgePurchaseResponseListener responseListener) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), responseListener);
            }
        }, responseListener::onAcknowledgePurchaseResponse);
    }

    /**
     * A token already being consumed is skipped.
     */
    public void consumeAsync(final String token, String type) {
        // Set.add returns false when the token is already present. A duplicate call then returns
        // without ever calling onConsumeFinished.
        if (!consumingTokens.add(token)) {
            LogUtils.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (billingResult, purchaseToken) -> {
                    // Removes the token that Play reports back, then passes that token and Play's
                    // response code to the listener.
                    consumingTokens.remove(purchaseToken);
                    listener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
                });
            }
        }, failed -> {
            consumingTokens.remove(token);
            listener.onConsumeFinished(token, failed.getResponseCode());
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The single exit for purchase outcomes. purchases may be null when the result is a
        // failure.
        listener.onPurchasesUpdated(billingResult.getResponseCode(), billingResult.getDebugMessage(), purchases);
    }

    public void destroy() {
        // Ends the connection only when it is ready, and leaves a connection still being set up
        // untouched.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }
}
