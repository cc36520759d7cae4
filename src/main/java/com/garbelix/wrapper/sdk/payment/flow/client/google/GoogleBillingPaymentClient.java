/*
 * Wraps a BillingManager behind IGPCPaymentClient, turning Play Billing Purchase and
 * ProductDetails objects into the SDK bean types and turning library callbacks into SDK listener
 * calls. Two integer state fields drive it. initState is checked in init and set by the setup
 * callbacks. purchaseState blocks a second purchase until onPurchasesUpdated reports the first.
 * Consumption is tracked per purchase token in two concurrent maps, so the asynchronous consume
 * result can find its purchase and listener. The other calls use billingManager, which only init
 * creates; before that, most of them fall into their catch branches.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.error.utils.GPCWrapperExceptionUtils;
import com.garbelix.wrapper.sdk.payment.GPCPayment;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.wrapper.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.google.billing.BillingManager;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.wrapper.util.GPCExcutor;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleBillingPaymentClient implements IGPCPaymentClient, BillingManager.BillingUpdatesListener {

    private static final String TAG = "GBPaymentClient";

    private Activity activity;
    private BillingManager billingManager;

    /**
     * Values used here: 1 not started, 2 initializing, 3 initialized, -1 failed.
     */
    private int initState = 1;
    private GPCPaymentClientInitializeListener initializedListener;

    /**
     * Values used here: 5 ready, 4 while a purchase flow is open, -2 after the launch threw. Only
     * 4 blocks new purchases, so -2 acts like ready.
     */
    private int purchaseState = 5;
    /**
     * Type of the current purchase flow, used to tag converted purchases in onPurchasesUpdated. It
     * starts as in-app.
     */
    private String purchaseFlowType = BillingClient.SkuType.INAPP;
    /**
     * Listener of the latest purchaseFlow. Each call replaces it and nothing clears it, so later
     * purchase updates also reach it.
     */
    private GPCPaymentClientPurchasedListener purchasedListener;

    /**
     * Keyed by purchase token. An entry lives from consume until onConsumeFinished removes it.
     */
    private ConcurrentHashMap<String, GPCPaymentClientPurchase> consumePurchases;
    private ConcurrentHashMap<String, GPCPaymentClientConsumePurchaseListener> consumePurchaseListeners;

    /**
     * Continuation run when one product-details query ends. It lets querySkuDetails chain the
     * in-app query and the subscription query.
     */
    private interface QuerySkuDetailsRunnable {
        void run(List<ProductDetails> skuDetailsList);
    }

    /**
     * Only the maps are made here. billingManager is created later, in init.
     */
    public GoogleBillingPaymentClient(Activity activity) {
        this.activity = activity;
        consumePurchases = new ConcurrentHashMap<>();
        consumePurchaseListeners = new ConcurrentHashMap<>();
    }

    @Override
    public synchronized void init(boolean isForeground, GPCPaymentClientInitializeListener initializedListener) {
        // Already set up: report success again without reconnecting.
        if (this.initState == 3/*INITIALIZED*/) {
            LogUtils.w(TAG, "Developer Error（ClientState.INITIALIZD）!");
            onInitialized(initializedListener, GPCWrapperException.noneException());
            return;
        }
        // A setup is still running. The new caller gets error 120301, and the listener stored by
        // the first call stays the one that setup will answer.
        if (this.initState == 2/*INITIALIZING*/) {
            LogUtils.w(TAG, "Developer Error（ClientState.INITIALIZING）!");
            onInitialized(initializedListener, GPCWrapperExceptionUtils.instantiatedGPCException
                    ("120301",
                    "10",
                    GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()));
            return;
        }
        // State is set before connecting so overlapping calls hit the check above. The listener is
        // stored for onBillingClientSetupFinished or onBillingClientSetupFail to answer.
        this.initState = 2/*INITIALIZING*/;
        this.initializedListener = initializedListener;
        try {
            // The first init builds the manager with this class as its update listener. Success
            // returns early on later calls, so the else branch runs only on a retry after state
            // -1, reconnecting the existing manager.
            if (this.billingManager == null) {
                this.billingManager = new BillingManager(activity, this);
            } else {
                LogUtils.d(TAG, "billingManager == null, retry  startServiceConnection");
                this.billingManager.startServiceConnection();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "init error!", e);
            // A throwing constructor or reconnect marks failure (-1), so a later init can retry.
            // The listener gets 120303, the same code onBillingClientSetupFail uses.
            this.initState = -1;
            onInitialized(this.initializedListener, GPCWrapperExceptionUtils.instantiatedGPCException
                    ("120303",
                    "10",
                    GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()));
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach this class through the BillingUpdatesListener callbacks instead, so this
        // always returns false.
        return false;
    }

    @Override
    public synchronized void purchaseFlow(String sku, String purchaseFlowType, String oldSKU,
                                          String oldPurchaseToken, String profileId, int updateType,
                                          String hashedProfileId, String developerPayload, String signToken,
                                          String uid, GPCPaymentClientPurchasedListener purchasedListener) {
        LogUtils.i(TAG, "purchaseFlow billingManager:" + billingManager);
        // One flow at a time. A second call while one is open gets "-2" on its own listener, and
        // the first flow's listener stays in place.
        if (purchaseState == 4 /*PURCHASEING*/) {
            purchasedListener.onPurchased(GPCWrapperException.exception("-2"), null);
            return;
        }
        // Stored before launching so onPurchasesUpdated tags results with this flow's type and
        // reports to this caller.
        this.purchaseState = 4/*PURCHASEING*/;
        this.purchaseFlowType = purchaseFlowType;
        this.purchasedListener = purchasedListener;
        try {
            this.billingManager.initiatePurchaseFlow
                    (sku, purchaseFlowType, oldSKU, oldPurchaseToken,
                            profileId, updateType, hashedProfileId, signToken);
        } catch (Exception e) {
            LogUtils.e(TAG, "purchaseFlow", e);
            // On a launch error the state becomes -2, not 4, so a new purchase may start. Error
            // 120306 goes to the listener just stored, through the private overload.
            this.purchaseState = -2;
            onPurchasesUpdated(GPCWrapperExceptionUtils.instantiatedGPCException
                    ("120306",
                            "10"), null);
        }
    }

    @Override
    public void querySkuDetails(List<String> inappSkus, List<String> subsSkus, GPCPaymentClientQuerySkuDetailsResponseListener responseListener) {
        LogUtils.i(TAG, "querySkuDetails billingManager 1:" + billingManager);
        // Filled by both steps: in-app details first, then subscriptions.
        List<GPCPaymentClientSkuDetails> retSkuDetailsList = new ArrayList<>();

        // Second step: adds subscription details, then calls the listener with noneException even
        // if either query produced null. The caller then receives only what arrived.
        QuerySkuDetailsRunnable querySubSkuDetailsEndTask = new QuerySkuDetailsRunnable() {
            @Override
            public void run(List<ProductDetails> skuDetailsList) {
                if (skuDetailsList != null) {
                    List<GPCPaymentClientSkuDetails> convertList = convertSkuDetails(BillingClient.SkuType.SUBS, skuDetailsList);
                    retSkuDetailsList.addAll(convertList);
                }
                responseListener.onSkuDetailsResponse(GPCWrapperException.noneException(), retSkuDetailsList);
            }
        };
        // First step: adds in-app details, then starts the subscription query. The listener is
        // therefore called once, after both queries.
        QuerySkuDetailsRunnable queryInappSkuDetailsEndTask = new QuerySkuDetailsRunnable() {
            @Override
            public void run(List<ProductDetails> skuDetailsList) {
                if (skuDetailsList != null) {
                    List<GPCPaymentClientSkuDetails> convertList = convertSkuDetails(BillingClient.SkuType.INAPP, skuDetailsList);
                    retSkuDetailsList.addAll(convertList);
                }
                querySkuDetailsAsync(BillingClient.SkuType.SUBS, subsSkus, querySubSkuDetailsEndTask);
            }
        };
        // Example: in-app [a, b] and subs [c] give two queries run one after the other and one
        // listener call carrying up to three details, a and b before c.
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, inappSkus, queryInappSkuDetailsEndTask);
    }

    @Override
    public void queryPurchases(GPCPaymentClientQueryPurchasesListener listener) {
        LogUtils.i(TAG, "queryPurchases billingManager:" + billingManager);
        try {
            this.billingManager.queryPurchases(new BillingManager.QueryPurchasesListener() {
                @Override
                public void onQueryPurchasesFinished(List<Purchase> inappPurchases, List<Purchase> subPurchases) {
                    // Merges both lists with in-app purchases first. A null list from either side
                    // is skipped.
                    List<GPCPaymentClientPurchase> purchaseList = new ArrayList<>();
                    if (inappPurchases != null) {
                        List<GPCPaymentClientPurchase> convertList = convertPurchases(BillingClient.SkuType.INAPP, inappPurchases);
                        purchaseList.addAll(convertList);
                    }
                    if (subPurchases != null) {
                        List<GPCPaymentClientPurchase> convertList = convertPurchases(BillingClient.SkuType.SUBS, subPurchases);
                        purchaseList.addAll(convertList);
                    }
                    listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), purchaseList);
                }
            });
        } catch (Exception e) {
            // If the query cannot start, the listener still gets noneException, but with a null
            // list instead of an empty one.
            listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), null);
            LogUtils.e(TAG, "queryPurchases!", e);
        }
    }

    @Override
    public void acknowledgePurchase(final GPCPaymentClientPurchase purchase,
                                    final String purchaseFlowType,
                                    final GPCPaymentClientAcknowledgePurchaseListener listener) {
        LogUtils.i(TAG, "acknowledgePurchase billingManager:" + billingManager);
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase.hashCode());
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase);
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase.isAcknowledged());
        // Purchases already acknowledged succeed at once, without calling the billing library.
        if (purchase.isAcknowledged()) {
            LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!");
            listener.onAcknowledgeFinished(GPCWrapperException.noneException());
            return;
        }
        try {
            billingManager.acknowledgePurchaseAsync(purchase.getToken(), purchaseFlowType, new AcknowledgePurchaseResponseListener() {

                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==/*BillingResponse.OK*/ BillingClient.BillingResponseCode.OK) {
                        LogUtils.d(TAG, "acknowledge Purchase(" + purchase.getSku() + ") ok");
                        listener.onAcknowledgeFinished(GPCWrapperException.noneException());
                    } else {
                        LogUtils.d(TAG, "acknowledge Purchase(" + purchase.getSku() + ") fail");
                        // Failures carry the Play response code as text, plus its debug message.
                        listener.onAcknowledgeFinished(GPCWrapperException.exception("" + billingResult.getResponseCode(), billingResult.getDebugMessage()));
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "acknowledgePurchase!!", e);
            // An exception before the asynchronous call starts is reported as "-1".
            listener.onAcknowledgeFinished(GPCWrapperException.exception("-1"));
        }
    }

    @Override
    public synchronized void consume(GPCPaymentClientPurchase purchase,
                                     String purchaseFlowType,
                                     GPCPaymentClientConsumePurchaseListener listener) {
        LogUtils.i(TAG, "consume billingManager:" + billingManager);
        // The token keys both maps, and onConsumeFinished receives the same token back.
        String key = purchase.getToken();
        // A consume already pending for this token is ignored. The repeated call's listener is
        // never called; only the first listener gets the result.
        if (this.consumePurchases.containsKey(key)) {
            return;
        }
        // Registered before consumeAsync so that an early callback finds the listener.
        this.consumePurchases.put(key, purchase);
        this.consumePurchaseListeners.put(key, listener);
        try {
            this.billingManager.consumeAsync(purchase.getToken(), purchaseFlowType);
        } catch (Exception e) {
            LogUtils.e(TAG, "consumeAsync!!", e);
            // A throw takes the same path as an asynchronous ERROR result, which also clears both
            // map entries.
            onConsumeFinished(key, BillingClient.BillingResponseCode.ERROR);
        }
    }

    @Override
    public void destroy() {
        LogUtils.i(TAG, "destroy billingManager:" + billingManager);
        // Only the manager is released. initState and the stored listeners keep their values.
        billingManager.destroy();
    }

    @Override
    public void onBillingClientSetupFinished() {
        // Answers the listener stored by the latest init that started a connection.
        this.initState = 3/*INITIALIZED*/;
        onInitialized(this.initializedListener, GPCWrapperException.noneException());
    }

    @Override
    public void onBillingClientSetupFail() {
        LogUtils.i(TAG, "onBillingClientSetupFail ---");
        // -1 lets the next init retry through startServiceConnection.
        this.initState = -1;
        onInitialized(this.initializedListener, GPCWrapperExceptionUtils.instantiatedGPCException
                ("120303",
                "10",
                GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()));
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        // Removing the listener first makes each token's result fire at most once. An unknown or
        // already handled token is ignored.
        GPCPaymentClientConsumePurchaseListener listener = this.consumePurchaseListeners.remove(token);
        if (listener != null) {
            GPCPaymentClientPurchase purchase = this.consumePurchases.remove(token);
            if (result == BillingClient.BillingResponseCode.OK) {
                listener.onConsumeFinished(GPCWrapperException.noneException(), purchase);
            } else {
                // Every non-OK result becomes "-1", and the Play response code is not passed on.
                listener.onConsumeFinished(GPCWrapperException.exception("-1"), purchase);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, String debugMessage, List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                LogUtils.d(TAG, "Purchase isAcknowledged:" + purchase.isAcknowledged());
            }
        }
        // Success needs OK plus at least one purchase. OK with a null or empty list falls to the
        // last branch, which reports an exception carrying the OK code.
        if (responseCode == BillingClient.BillingResponseCode.OK &&
                null != purchases && purchases.size() > 0) {
            LogUtils.d(TAG, "Purchase successful try to post to gpc");
            // Purchases are tagged with the type saved by the last purchaseFlow, so updates
            // arriving outside a flow use that type too.
            onPurchasesUpdated(GPCWrapperException.noneException(),
                    convertPurchases(purchaseFlowType, purchases));

        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            onPurchasesUpdated(GPCWrapperException.exception("-3", "USER_CANCELED"), null);

        } else {
            onPurchasesUpdated(GPCWrapperException.exception("" + responseCode, debugMessage), null);
        }
        // Reset to ready after every update, success or failure, which unblocks purchaseFlow.
        this.purchaseState = 5/*READY*/;
    }

    /**
     * Delivers the result on GPCExcutor. If submitting throws, the listener is called directly on
     * the current thread. A null listener is ignored.
     */
    private void onInitialized(final GPCPaymentClientInitializeListener listener,
                               final GPCWrapperException exception) {
        try {
            GPCExcutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInitialized(exception);
                    }
                }
            });
        }catch (Throwable throwable) {
            if (listener != null) {
                listener.onInitialized(exception);
            }
        }

    }

    private void onPurchasesUpdated(GPCWrapperException exception, List<GPCPaymentClientPurchase> purchases) {
        // No listener exists until the first purchaseFlow, so updates arriving before then are
        // dropped.
        if (this.purchasedListener != null) {
            LogUtils.d(TAG, "purchasedListener != null");
            this.purchasedListener.onPurchased(exception, purchases);
        }
    }

    /**
     * Items whose conversion throws are logged and left out, so the result can be shorter than the
     * input.
     */
    private List<GPCPaymentClientSkuDetails> convertSkuDetails(String skuType
            , List<ProductDetails> skuDetailsList) {
        List<GPCPaymentClientSkuDetails> retSkuDetails = new ArrayList<>();
        for (ProductDetails details : skuDetailsList) {
            try {
                GPCPaymentClientSkuDetails gpcDetails =
                        new GPCPaymentClientSkuDetails(skuType, details);
                retSkuDetails.add(gpcDetails);
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert SkuDetails", e);
            }
        }
        return retSkuDetails;
    }

    private List<GPCPaymentClientPurchase> convertPurchases(String skuType, List<Purchase> purchases) {
        List<GPCPaymentClientPurchase> retPurchases = new ArrayList<>();
        for (Purchase purchase : purchases) {
            try {
                LogUtils.i(TAG, "Purchase " + purchase.hashCode());
                LogUtils.i(TAG, "Purchase " + purchase);
                // A purchase with an empty SKU list throws here, and the catch below leaves it out
                // of the result.
                LogUtils.i(TAG, "Purchase " + purchase.getSkus().get(0) + " isAcknowledged:" + purchase.isAcknowledged());
                LogUtils.i(TAG, "Purchase DeveloperPayload " + purchase.getDeveloperPayload());
                GPCPaymentClientPurchase gpcPurchase =
                        new GPCPaymentClientPurchase(skuType, purchase);
                retPurchases.add(gpcPurchase);
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }
        return retPurchases;
    }

    /**
     * If starting the query throws, the continuation still runs with null, so the chain in
     * querySkuDetails reaches its listener.
     */
    private void querySkuDetailsAsync(String skuType, List<String> skus, final QuerySkuDetailsRunnable executeWhenFinished) {
        LogUtils.i(TAG, "querySkuDetailsAsync billingManager 2:" + billingManager);

        try {
            this.billingManager.querySkuDetailsAsync(skuType, skus, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                    // The BillingResult is not checked, so a failed query passes on whatever list
                    // comes back.
                    executeTaskWhenQueryFinished(executeWhenFinished, skuDetailsList);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            executeTaskWhenQueryFinished(executeWhenFinished, null);
        }
    }

    private void executeTaskWhenQueryFinished(QuerySkuDetailsRunnable executeWhenFinished,
                                             List<ProductDetails> skuDetailsList) {
        // A null continuation means nothing runs after the query.
        if (executeWhenFinished != null) {
            executeWhenFinished.run(skuDetailsList);
        }
    }
}
