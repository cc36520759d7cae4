/*
 * Runs Google in-app billing through an IabHelper, turning its callbacks into the SDK's client
 * listeners and wrapping its purchase and SKU objects in GPCPaymentClientPurchase and
 * GPCPaymentClientSkuDetails. init must run first: it builds the helper and starts setup, and
 * onIabSetupFinished records the outcome in initState and reports it. purchaseFlow then launches
 * the billing screen, the host activity passes results in through onActivityResult, and the helper
 * answers in onIabPurchaseFinished, which reports to the stored listener and returns purchaseState
 * to idle. Querying, consuming and SKU lookup use separate helper objects created on first use and
 * released in destroy.
 */
package com.garbelix.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.trivialdrives.util.IabBroadcastReceiver;
import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.android.trivialdrives.util.SkuDetails;
import com.garbelix.wrapper.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.wrapper.sdk.payment.GPCPayment;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.google.iabhelper.GPCPurchaseConsumer;
import com.garbelix.sdk.payment.flow.client.google.iabhelper.GPCPurchasesQuerier;
import com.garbelix.sdk.payment.flow.client.google.iabhelper.GPCSkuDetailsQuerier;
import com.garbelix.sdk.payment.flow.client.google.iabhelper.IabHelperFactory;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoogleIabPaymentClient implements
        IGPCPaymentClient, IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

    private static final String TAG = "GIHPaymentClient";

    // initState values
    private static final int GB_INITIALIZE_FAILED = -1;
    /**
     * initState holds this value while setup is pending. init refuses a second call in this state
     * or after success, but after a failed setup it may run again.
     */
    private static final int GB_INITIALIZE_ING = 2;
    private static final int GB_INITIALIZE_SUCCEED = 3;

    // purchaseState values
    private static final int GB_PURCHASE_END_FAILED = -2;
    /**
     * purchaseState holds this value from the start of purchaseFlow until notifyPurchased runs,
     * and any purchaseFlow call in that window is turned away with error "-2".
     */
    private static final int GB_PAYING = 4;
    private static final int GB_IDLE = 5;

    private Activity activity;
    private GPCSDKConstant.PaymentType paymentType;

    /**
     * Request code for every purchase launch, whether a subscription or a one-time purchase.
     */
    private static final int purchaseRequestCode = 53714;
    private GPCSkuDetailsQuerier skuDetailsQuerier;
    private GPCPurchasesQuerier purchasesQuerier;
    private GPCPurchaseConsumer purchaseConsumer;

    private IabHelper iabHelper = null;

    /**
     * Starts at 1, which matches none of the named states, so the first init passes its guard.
     */
    private int initState = 1;

    private int purchaseState = GB_IDLE;
    /**
     * Kept from the latest accepted purchaseFlow call and used by notifyPurchased. A call rejected
     * as already paying does not replace it.
     */
    private PaymentClientPurchasedListener purchasedListener;

    /**
     * Replaced on each accepted init. onInitialized skips reporting while it is null.
     */
    private PaymentClientInitializeListener initializeListener;

    private IabBroadcastReceiver broadcastReceiver;

    public GoogleIabPaymentClient(Activity context, GPCSDKConstant.PaymentType paymentType) {
        LogUtils.i(TAG, "Google IabHelper Payment");
        this.activity = context;
        this.paymentType = paymentType;
    }

    /**
     * Shared by a throwing init and a failed setup result, so both report the same codes, with the
     * ordinal of the IAB_SETUP failure type as the last argument.
     */
    private GPCException createSetupFailedException() {
        return GPCExceptionUtils.instantiatedException(
                "120303",
                "10",
                GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()
        );
    }

    /**
     * A null input gives null, not an empty list. An entry whose wrapper constructor throws is
     * logged and dropped, so two purchases with one bad entry give a one-element list.
     */
    private List<GPCPaymentClientPurchase> convertPurchases(List<Purchase> purchase) {
        if (purchase == null) {
            return null;
        }
        List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
        Iterator<Purchase> iterator = purchase.iterator();
        while (iterator.hasNext()) {
            try {
                purchases.add(new GPCPaymentClientPurchase(iterator.next()));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert Purchases", e);
            }
        }
        return purchases;
    }

    /**
     * Unlike convertPurchases, a null input gives an empty list. Entries that fail to convert are
     * logged and skipped.
     */
    private List<GPCPaymentClientSkuDetails> convertSkuDetails(List<SkuDetails> skuDetails) {
        List<GPCPaymentClientSkuDetails> skuDetailsList = new ArrayList<>();
        if (skuDetails != null) {
            Iterator<SkuDetails> iterator = skuDetails.iterator();
            while (iterator.hasNext()) {
                try {
                    skuDetailsList.add(new GPCPaymentClientSkuDetails(iterator.next()));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        return skuDetailsList;
    }

    /**
     * Reports success on the caller's thread before returning, for any purchase and payment id.
     */
    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase gpcPurchase, final String paymentId, final PaymentClientAcknowledgePurchaseListener acknowledgePurchaseListener) {
        // iabHelper 不处理Acknowledge操作
        acknowledgePurchaseListener.onAcknowledgeFinished(GPCException.noneException());
    }

    /**
     * Errors from unregistering are logged and swallowed, so they do not escape destroy.
     */
    private void unregisterIabBroadcastReceiver() {
        try {
            if (broadcastReceiver != null) {
                ModulesManager.getContext().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterIabBroadcastReceiver!", e);
        }
    }

    @Override
    public synchronized void consume(GPCPaymentClientPurchase purchase, String paymentId, final PaymentClientConsumePurchaseListener consumePurchaseListener) {
        // Created on first use while this object's lock is held, so concurrent consume calls share
        // one consumer.
        if (purchaseConsumer == null) {
            purchaseConsumer = new GPCPurchaseConsumer(activity, paymentType);
        }
        Purchase iabPurchase = purchase.createIabHelperPurchase();
        // When the wrapper cannot rebuild a helper Purchase, the consumer is skipped and the
        // caller gets error 120308 with its own purchase object back.
        if (iabPurchase != null) {
            purchaseConsumer.consumePurchase(iabPurchase, new GPCPurchaseConsumer.GPCConsumePurchaseListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, boolean success) {
                    if (success) {
                        // The reported purchase is rebuilt from the one the consumer returns, not
                        // from the caller's object. A failure is reported as the generic "-1".
                        consumePurchaseListener.onConsumeFinished(GPCException.noneException(), new GPCPaymentClientPurchase(purchase));
                    } else {
                        consumePurchaseListener.onConsumeFinished(GPCException.exception("-1"), new GPCPaymentClientPurchase(purchase));
                    }
                }
            });
        } else {
            consumePurchaseListener.onConsumeFinished(GPCExceptionUtils.instantiatedException(
                    "120308",
                    "20"
            ), purchase);
        }
    }

    @Override
    public void destroy() {

        // Each helper is released only if it was created, and the receiver is unregistered last.
        if (iabHelper != null) iabHelper.disposeWhenFinished();
        if (purchasesQuerier != null) purchasesQuerier.destroy();
        if (purchaseConsumer != null) purchaseConsumer.destroy();
        if (skuDetailsQuerier != null) skuDetailsQuerier.destroy();

        unregisterIabBroadcastReceiver();
    }

    @Override
    public synchronized void init(PaymentClientInitializeListener initializeListener) {

        // Rejects the call while setup is running or after it succeeded, only logging and never
        // calling the new listener. After a failure initState is GB_INITIALIZE_FAILED, so setup
        // runs again.
        if (initState == GB_INITIALIZE_SUCCEED || initState == GB_INITIALIZE_ING) {
            LogUtils.w(TAG, "Developer Error!");
            return;
        }
        initState = GB_INITIALIZE_ING;
        this.initializeListener = initializeListener;

        try {
            // If creating the helper or starting setup throws, setup counts as failed and is
            // reported through the listener just stored.
            iabHelper = IabHelperFactory.createIabHelper(activity, paymentType);
            iabHelper.startSetup(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "init error!", e);
            initState = GB_INITIALIZE_FAILED;
            onInitialized(createSetupFailedException());
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before init there is no helper, so false tells the caller the result was not handled
        // here.
        if (iabHelper == null) return false;
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // Success wraps the single Purchase in a one-element list for conversion. Failures report
        // a null list, with "-3" for a user cancel and "-1" for anything else.
        if (result.isSuccess()) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(info);
            notifyPurchased(GPCException.noneException(), convertPurchases(purchases));
        } else {
            if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                notifyPurchased(GPCException.exception("-3"), null);
            } else {
                notifyPurchased(GPCException.exception("-1"), null);
            }
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // initState is updated before the listener is called, so a listener that calls init again
        // sees the final state.
        if (result.isSuccess()) {
            initState = GB_INITIALIZE_SUCCEED;
            onInitialized(GPCException.noneException());
        } else {
            LogUtils.e(TAG, "onIabSetupFinished error!" + result.toString());
            LogUtils.e(TAG, "onIabSetupFinished error!" + result.getMessage());
            initState = GB_INITIALIZE_FAILED;
            onInitialized(createSetupFailedException());
        }
    }

    @Override
    public synchronized void purchaseFlow(String skuId,
                                          String skuType,
                                          String accountId,
                                          String developerPayload,
                                          PaymentClientPurchasedListener purchasedListener) {

        // The rejection goes to the listener passed in, while the one stored for the running
        // purchase stays in place.
        if (purchaseState == GB_PAYING) {
            // 购买流程没有走完
            purchasedListener.onPurchased(GPCException.exception("-2"), null);
            return;
        }
        purchaseState = GB_PAYING;
        this.purchasedListener = purchasedListener;

        try {
            // The account id travels in a Bundle to both launch methods.
            Bundle param = new Bundle();
            param.putString("accountId", accountId);
            // Only the exact string "subs" takes the subscription path; any other value, null
            // included, launches a one-time purchase.
            if (TextUtils.equals("subs", skuType)) {
                // 订阅
                iabHelper.launchSubscriptionPurchaseFlow(activity, skuId,
                        purchaseRequestCode, this, developerPayload, param);
            } else {
                // 内购的时候
                iabHelper.launchPurchaseFlow(activity, skuId,
                        purchaseRequestCode, this, developerPayload, param);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "purchaseFlow", e);
            // Covers a null iabHelper when init was never called, as well as any exception from
            // launching. notifyPurchased then sets purchaseState back to GB_IDLE, so this value
            // does not last.
            purchaseState = GB_PURCHASE_END_FAILED;
            notifyPurchased(GPCExceptionUtils.instantiatedException(
                    "120306",
                    "10"),
                    null);
        }
    }

    /**
     * purchaseState returns to idle even when no listener is stored, so a finished purchase always
     * frees the next purchaseFlow call.
     */
    private void notifyPurchased(GPCException gpcException, List<GPCPaymentClientPurchase> purchases) {
        if (purchasedListener != null) {
            purchasedListener.onPurchased(gpcException, purchases);
        }
        purchaseState = GB_IDLE;
    }

    @Override
    public synchronized void queryPurchases(final PaymentClientQueryPurchasesListener queryListener) {
        // Created lazily under the lock, as in consume.
        if (purchasesQuerier == null) {
            purchasesQuerier = new GPCPurchasesQuerier(activity, paymentType);
        }

        purchasesQuerier.queryPurchases(new GPCPurchasesQuerier.GPCQueryTransactionListener() {

            @Override
            public void onQueriedFinish(GPCException exception, List<Purchase> pendingTransactions) {
                // A null list from the querier stays null.
                queryListener.onQueryPurchasesFinished(exception, convertPurchases(pendingTransactions));
            }
        });
    }

    @Override
    public synchronized void querySkuDetails(final List<String> inAppSkuIds, final List<String> subsSkuIds,
                                             final PaymentClientQuerySkuDetailsResponseListener skuDetailsResponseListener) {
        if (skuDetailsQuerier == null) {
            skuDetailsQuerier = new GPCSkuDetailsQuerier(activity, paymentType);
        }
        // The querier takes subscription ids first, so the two lists are passed in the reverse of
        // this method's parameter order.
        skuDetailsQuerier.querySkuDetails(subsSkuIds, inAppSkuIds, new GPCSkuDetailsQuerier.GPCPaymentCardsComposedListener() {

            @Override
            public void onPaymentCardsComposed(GPCException gpcException, List<SkuDetails> skuDetails) {
                // A null list from the querier becomes an empty list.
                skuDetailsResponseListener.onSkuDetailsResponse(gpcException, convertSkuDetails(skuDetails));
            }
        });
    }

    /**
     * Called from init's catch and from onIabSetupFinished. With no stored listener the result is
     * dropped.
     */
    private void onInitialized(GPCException gpcException) {
        if (initializeListener != null) {
            initializeListener.onInitialized(gpcException);
        }
    }
}
