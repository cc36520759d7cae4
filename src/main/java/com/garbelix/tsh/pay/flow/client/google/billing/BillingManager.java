/*
 * Wraps one Google Play BillingClient for an Activity and reports results to a
 * BillingUpdatesListener. The constructor connects at once, and later work (detail queries,
 * purchase launches, consumes, acknowledgements, purchase queries) goes through executeWhenReady,
 * which runs it immediately when connected or reconnects first. Product details from every query
 * are merged by SKU into skuDetailsList, which launchPurchaseFlow reads when no details are passed
 * in. Purchase results from the billing library and locally built errors both reach
 * onPurchasesUpdated, which converts them with the productType last set by queryProductDetails. A
 * purchase for one product runs queryProductDetails, then QuerySkuDetailsTask, then
 * launchPurchaseFlow.
 */
package com.garbelix.tsh.pay.flow.client.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garbelix.operations.migrate.utils.SDKTask;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BillingManager implements PurchasesUpdatedListener {
    public static final String TAG = "BillingManager";
    public final List<Purchase> purchases = new ArrayList<>();
    public static final int NO_RESPONSE_CODE = -1;
    public final Activity activity;
    public BillingClient billingClient;
    /**
     * Set by the setup callback and cleared on disconnect; executeWhenReady reads it to decide
     * whether a reconnect must come first.
     */
    public boolean connected;
    /**
     * Holds the last setup result, or NO_RESPONSE_CODE (-1) until the first setup callback
     * arrives.
     */
    public int responseCode = NO_RESPONSE_CODE;
    /**
     * Tokens whose consume request is still in flight, created on the first consumeAsync call; a
     * token stays here until its response arrives.
     */
    public Set<String> consumingTokens;
    /**
     * Cache of details returned by queries; updateSkuDetails replaces an entry with the same SKU
     * rather than adding a second one.
     */
    public List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * QuerySkuDetailsTask submits each query attempt here and waits up to 7 seconds for it.
     */
    public SDKTask sdkTask = new SDKTask();
    public final BillingUpdatesListener listener;
    /**
     * Type used to convert purchases in onPurchasesUpdated; starts as in-app and is overwritten by
     * each queryProductDetails call.
     */
    public String productType = BillingClient.SkuType.INAPP;

    /**
     * Builds the client with pending one-time-product purchases enabled and this object as the
     * purchase listener, then starts connecting; the setup outcome goes to the listener's finished
     * or fail callback.
     */
    public BillingManager(Activity act, BillingUpdatesListener listener) {
        LogUtils.d(TAG, "Creating Billing client.");
        activity = act;
        this.listener = listener;
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        billingClient = BillingClient.newBuilder(act)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        LogUtils.d(TAG, "Starting setup.");
        startConnection(() -> listener.onBillingClientSetupFinished(), () -> listener.onBillingClientSetupFail());
    }

    /**
     * Linear search of the cache that returns the first entry with an equal SKU, or null when none
     * matches.
     */
    public final SkuDetails findCachedSkuDetails(String sku) {
        for (SkuDetails s : skuDetailsList) {
            if (TextUtils.equals(sku, s.getSku())) {
                return s;
            }
        }
        return null;
    }

    /**
     * Same lookup as findCachedSkuDetails but over a caller's list; a null or empty list gives
     * null.
     */
    public final SkuDetails findSkuDetails(List<SkuDetails> list, String sku) {
        if (list != null && list.size() > 0) {
            Iterator<SkuDetails> it = list.iterator();
            while (it.hasNext()) {
                SkuDetails s = it.next();
                if (TextUtils.equals(sku, s.getSku())) {
                    LogUtils.d(TAG, "Launching in-app purchase flow. find SKU? " + s);
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * A null list gives an empty result, and a purchase whose conversion throws is logged and
     * dropped, so the result can be shorter than the input.
     */
    public final List<GPCPaymentClientPurchase> convertPurchases(String productType, List<Purchase> purchases) {
        final List<GPCPaymentClientPurchase> result = new ArrayList<>();
        if (purchases == null) {
            return result;
        }
        for (Purchase purchase : purchases) {
            try {
                result.add(new GPCPaymentClientPurchase(productType, purchase));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }
        return result;
    }

    public final void addSkuDetails(SkuDetails skuDetails) {
        skuDetailsList.add(skuDetails);
    }

    /**
     * Prefers the details passed in and falls back to the cache by productDetailsId; with neither,
     * no billing UI opens and clientErrorResult is delivered through onPurchasesUpdated with no
     * purchases, so the listener still gets an outcome.
     */
    public final void launchPurchaseFlow(SkuDetails proposedSkuDetails, final String productDetailsId, final String payload, final BillingResult clientErrorResult) {
        SkuDetails skuDetails = proposedSkuDetails != null ? proposedSkuDetails : findCachedSkuDetails(productDetailsId);
        if (skuDetails != null) {

            // Derives the account and profile IDs from the payload JSON; when this returns null
            // the flow still launches, just without those IDs.
            final ObfuscatedIdHelper.ObfuscatedIds ids = ObfuscatedIdHelper.buildObfuscatedIds(payload);

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            if (ids != null) {
                builder.setObfuscatedAccountId(ids.accountId);
                builder.setObfuscatedProfileId(ids.profileId);
            } else {
                LogUtils.e(TAG, "obfuscated data is null! payload:" + payload);
            }
            builder.setSkuDetails(skuDetails);
            BillingFlowParams flowParams = builder.build();
            billingClient.launchBillingFlow(activity, flowParams);
        } else {
            // Copies the caller's code and message into a new result; clientErrorResult must be
            // non-null on this path.
            this.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(clientErrorResult.getResponseCode()).setDebugMessage(clientErrorResult.getDebugMessage()).build(), null);
        }
    }

    /**
     * When disconnected, the runnable is passed as both the success and the failure callback, so
     * it runs either way and meets the client's own error on a failed connection instead of being
     * dropped.
     */
    public final void executeWhenReady(final Runnable executeWhenReadyRunnable) {
        if (connected) {
            executeWhenReadyRunnable.run();
        } else {
            startConnection(executeWhenReadyRunnable, executeWhenReadyRunnable);
        }
    }

    /**
     * Each call registers a fresh state listener; a disconnect only clears connected and does not
     * reconnect, which is left to the next executeWhenReady call.
     */
    public void startConnection(final Runnable onSuccess, final Runnable onFailure) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                LogUtils.d(TAG, "Setup finished. Response message: " + billingResult.getDebugMessage());
                LogUtils.d(TAG, "Setup finished. Response code: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                } else {
                    connected = false;
                    if (onFailure != null) {
                        onFailure.run();
                    }
                }
                // Stored after onSuccess or onFailure has run, so code inside those callbacks that
                // calls getResponseCode still sees the previous value.
                BillingManager.this.responseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.d(TAG, "onBillingServiceDisconnected");
                connected = false;
            }
        });

    }

    public void queryPurchasesAsync(String productType, QueryPurchasesListener listener) {
        executeWhenReady(new QueryPurchasesTask(productType, listener));
    }

    /**
     * A token already in flight returns with no second request and no listener callback; the token
     * is released when its response or local error arrives, which allows a later retry.
     */
    public void consumeAsync(final String purchaseToken, final String payload) {
        if (consumingTokens == null) {
            consumingTokens = new HashSet<>();
        } else if (consumingTokens.contains(purchaseToken)) {
            LogUtils.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }

        consumingTokens.add(purchaseToken);

        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtils.d(TAG, "consumeAsync:" + billingResult.getDebugMessage());
                // Frees the token so a later consumeAsync for it is no longer skipped.
                consumingTokens.remove(purchaseToken);
                listener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
            }
        };

        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                try {

                    final ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                    builder.setPurchaseToken(purchaseToken);
                    if (!TextUtils.isEmpty(payload)) {

                    }
                    ConsumeParams consumeParams = builder.build();

                    billingClient.consumeAsync(consumeParams, consumeListener);
                } catch (Exception e) {
                    // Any failure to build or send the request is reported through the same
                    // listener as ERROR, which also removes the token from consumingTokens.
                    LogUtils.e(TAG, "consumeAsync!!", e);
                    BillingResult exceptionResult = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("consumeAsync exception")
                            .build();
                    consumeListener.onConsumeResponse(exceptionResult, purchaseToken);
                }
            }
        });
    }

    /**
     * paymentTransactionID is sent as the purchase token; a failure before the request is sent
     * reaches the listener as an ERROR result.
     */
    public void acknowledgePurchaseAsync(String paymentTransactionID, String productID, final AcknowledgePurchaseResponseListener listener) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                try {
                    final AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(paymentTransactionID);
                    if (!TextUtils.isEmpty(productID)) {

                    }
                    AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                } catch (Exception e) {
                    LogUtils.e(TAG, "acknowledgePurchaseAsync!!", e);
                    BillingResult exceptionResult = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("acknowledgePurchaseAsync exception")
                            .build();
                    listener.onAcknowledgePurchaseResponse(exceptionResult);
                }
            }
        });
    }

    /**
     * Sets productType first so that purchases later reported by onPurchasesUpdated are converted
     * with this type.
     */
    public void queryProductDetails(final String productDetailsId, String type, String paymentId, String payload) {
        productType = type;
        startSkuDetailsQuery(productDetailsId, null, type, paymentId, payload);
    }

    public void startSkuDetailsQuery(final String productDetailsId, final ArrayList<String> moreItemSkus, final String type, String paymentId, String payload) {
        executeWhenReady(new QuerySkuDetailsTask(moreItemSkus, productDetailsId, type, payload));
    }


    /**
     * A null details list is passed on as null; otherwise the converted list can be shorter than
     * the input when some conversions fail.
     */
    public void queryProductDetailsAsync(final String productType, List<String> skuList, final ProductsDetailsResponseListener listener) {
        querySkuDetailsAsync(productType, skuList, (billingResult, skuDetailsList) -> {
            if (skuDetailsList != null) {
                List<GPCPaymentClientSkuDetails> skuDetails = convertSkuDetails(productType, skuDetailsList);
                listener.onProductsResponse(billingResult, skuDetails);
            } else {
                listener.onProductsResponse(billingResult, null);
            }
        });
    }

    /**
     * Results are merged into the cache before the listener hears of them; an exception while
     * sending the query gives an ERROR result and a null list.
     */
    public void querySkuDetailsAsync(final String type, final List<String> skuList, final SkusDetailsResponseListener listener) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                final SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(skuList).setType(type);
                try {
                    billingClient.querySkuDetailsAsync(builder.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    LogUtils.d(TAG, "querySkuDetailsAsync:" + billingResult.getDebugMessage());
                                    // Caching first lets a later launchPurchaseFlow find these
                                    // details through findCachedSkuDetails.
                                    updateSkuDetails(skuDetailsList);
                                    listener.onSkusResponse(billingResult, skuDetailsList);
                                }
                            });
                } catch (Exception e) {
                    LogUtils.e(TAG, "querySkuDetailsAsync!", e);
                    BillingResult exceptionResult = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("querySkuDetailsAsync exception")
                            .build();
                    listener.onSkusResponse(exceptionResult, null);
                }
            }
        });
    }

    /**
     * Each incoming entry replaces a cached entry with the same SKU or is appended; a null list
     * changes nothing. With cache [a, b] and input [b2, c], where b2 has b's SKU, b is removed and
     * b2 appended, giving [a, b2], then c is appended, giving [a, b2, c].
     */
    public final void updateSkuDetails(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            for (SkuDetails s : skuDetailsList) {
                if (containsSku(s)) {
                    replaceSkuDetails(s);
                } else {
                    addSkuDetails(s);
                }
            }
        }
    }

    /**
     * Asks the client synchronously; any code other than OK is logged and gives false.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtils.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * skuDetailsList must be non-null; entries whose conversion throws are logged and left out.
     */
    public final List<GPCPaymentClientSkuDetails> convertSkuDetails(String productType, List<SkuDetails> skuDetailsList) {
        final List<GPCPaymentClientSkuDetails> result = new ArrayList<>();
        for (SkuDetails skuDetail : skuDetailsList) {
            try {
                result.add(new GPCPaymentClientSkuDetails(productType, skuDetail));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert SkuDetails", e);
            }
        }
        return result;
    }

    /**
     * Ends and drops the client only when it reports ready; otherwise billingClient is kept as it
     * is.
     */
    public void destroy() {
        LogUtils.d(TAG, "Destroying the manager.");

        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public final boolean containsSku(SkuDetails sku) {
        for (SkuDetails s : skuDetailsList) {
            if (TextUtils.equals(sku.getSku(), s.getSku()))
                return true;
        }
        return false;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The first match is removed and the new entry appended, so a replaced entry moves to the end;
     * breaking right after the change stops the for-each before it can throw
     * ConcurrentModificationException.
     */
    public final void replaceSkuDetails(SkuDetails sku) {
        for (SkuDetails s : skuDetailsList) {
            if (TextUtils.equals(sku.getSku(), s.getSku())) {
                skuDetailsList.remove(s);
                skuDetailsList.add(sku);
                break;
            }
        }
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Called by the billing library, and directly by launchPurchaseFlow and QuerySkuDetailsTask
     * for local errors; a null purchase list becomes an empty list.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtils.i(TAG, "onPurchasesUpdated:" + billingResult.getDebugMessage());
        listener.onPurchasesUpdated(billingResult.getResponseCode(), billingResult.getDebugMessage(), convertPurchases(productType, purchases));
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onBillingClientSetupFail();

        void onConsumeFinished(String token, @BillingClient.BillingResponseCode int result);

        void onPurchasesUpdated(int responseCode, String debugMessage, List<GPCPaymentClientPurchase> purchases);
    }

    public interface SkusDetailsResponseListener {
        void onSkusResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
    }

    public interface ProductsDetailsResponseListener {
        void onProductsResponse(BillingResult billingResult, List<GPCPaymentClientSkuDetails> skuDetailsList);
    }

    public interface QueryPurchasesListener {
        void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> purchases);
    }

    /**
     * Reports converted purchases on OK and null on any other code, so a listener can tell a
     * failed query (null) from no purchases (empty list).
     */
    class QueryPurchasesTask implements Runnable {
        private final QueryPurchasesListener listener;
        private final String productType;

        public QueryPurchasesTask(String productType, QueryPurchasesListener listener) {
            this.productType = productType;
            this.listener = listener;
        }

        public void run() {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                    (billingResult, purchasesList) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogUtils.d(TAG, "Querying purchases succeed, " + purchasesList);
                            listener.onQueryPurchasesFinished(convertPurchases(productType, purchasesList));
                        } else {
                            LogUtils.d(TAG, "Querying purchases failed, " + billingResult.getDebugMessage());
                            listener.onQueryPurchasesFinished(null);
                        }
                    });
        }
    }

    class QuerySkuDetailsTask implements Runnable {
        private final ArrayList<String> moreItemSkus;
        private final String productDetailsId;
        private final String type;
        private final String payload;

        public QuerySkuDetailsTask(ArrayList<String> moreItemSkus, final String productDetailsId, final String type, String payload) {
            this.productDetailsId = productDetailsId;
            this.moreItemSkus = moreItemSkus;
            this.type = type;
            this.payload = payload;
        }

        /**
         * Runs on the connected path from executeWhenReady; the purchase flow itself starts later,
         * in the query's callback.
         */
        public void run() {
            // Only the part before the first "@" is queried: "gem_100@abc" queries "gem_100",
            // while productDetailsId keeps the full string for the cache fallback and the launch.
            String actualSku = productDetailsId;
            if (productDetailsId.contains("@")) {
                String[] paySplit = productDetailsId.split("@");
                actualSku = paySplit[0];
            }
            final String sku = actualSku;

            // The type is picked by substring, so any id containing the subscription type string
            // is queried as a subscription, and all others as in-app.
            String finalProductType = productDetailsId.contains(BillingClient.SkuType.SUBS) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            // Up to three attempts; the callable returns null right after starting the
            // asynchronous query, so an attempt that finishes within 7 seconds ends the task.
            int retryCount = 3;
            while (retryCount > 0) {
                try {
                    BillingResult querySkuResult = sdkTask.submit(() -> {
                        BillingResult result = null;
                        final SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                        builder.setSkusList(skuList).setType(finalProductType);
                        billingClient.querySkuDetailsAsync(builder.build(),
                                (billingResult, skuDetailsList) -> {
                                    LogUtils.d(TAG, "querySkuDetailsAsync count:" + skuList.size());
                                    updateSkuDetails(skuDetailsList);
                                    SkuDetails proposedSkuDetails = findSkuDetails(skuDetailsList, sku);
                                    // Falls back to the first extra SKU when the main one is
                                    // missing from the response; moreItemSkus must then be
                                    // non-empty.
                                    if (proposedSkuDetails == null && moreItemSkus != null) {
                                        proposedSkuDetails = findSkuDetails(skuDetailsList, moreItemSkus.get(0));
                                    }
                                    // Called even when no details were found; launchPurchaseFlow
                                    // then tries the cache and, failing that, reports this query's
                                    // billingResult as the purchase outcome.
                                    launchPurchaseFlow(proposedSkuDetails, productDetailsId, payload, billingResult);
                                }
                        );
                        return result;
                    }).get(7, TimeUnit.SECONDS);
                    if (querySkuResult == null) {
                        return;
                    } else {
                        LogUtils.e(TAG, "fail queryProductDetails, debugMsg = " + querySkuResult.getDebugMessage());
                        retryCount--;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "queryProductDetails", e);
                    // Only the first failure, while retryCount is still 3, sends the ERROR update;
                    // three failures in a row give one update and end the loop with retryCount at
                    // 0.
                    if (retryCount == 3) {
                        onPurchasesUpdated(BillingResult.newBuilder()
                                        .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                                        .setDebugMessage("Querying sku details timeout")
                                        .build(),
                                null);
                    }
                    retryCount--;
                }
            }
        }
    }
}
