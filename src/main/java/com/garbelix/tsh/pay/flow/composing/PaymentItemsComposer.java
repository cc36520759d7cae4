/*
 * Looks up platform SKU details for product and subscription ids and hands them to a listener. The
 * constructor creates a PaymentClientProxy for the activity and payment type and starts its
 * initialisation with itself as the listener. onInitialized ignores the outcome, so nothing in
 * this class waits for initialisation before querying. composeItems only delegates to
 * requestSkuDetails, and destroy releases the proxy.
 */
package com.garbelix.tsh.pay.flow.composing;

import android.app.Activity;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.ops.PaymentClientProxy;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.wrapper.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;

import java.util.ArrayList;
import java.util.List;

public class PaymentItemsComposer implements PaymentClientInitializeListener {
    public static final String TAG = "PaymentItemsComposer";

    public PaymentClientProxy paymentClient;
    public PaymentType paymentType;

    public interface GPCPaymentCardsComposedListener {
        void onPaymentCardsComposed(GPCException error, List<GPCPaymentClientSkuDetails> paymentClientSkuDetailsList);
    }

    public PaymentItemsComposer(Activity activity, PaymentType paymentType) {
        this.paymentType = paymentType;
        paymentClient = new PaymentClientProxy(activity, paymentType);
        paymentClient.init(this);
    }

    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "PaymentItemsComposer destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    @Override
    public void onInitialized(GPCException e) {

    }

    /**
     * Overridable entry point; requestSkuDetails, which does the work, is final.
     */
    public void composeItems(List<String> productIdList,
                             List<String> subProductIdList,
                             GPCPaymentCardsComposedListener listener) {
        requestSkuDetails(productIdList, subProductIdList, listener);
    }

    public final void requestSkuDetails(List<String> productIdList,
                                        List<String> subProductIdList,
                                        GPCPaymentCardsComposedListener listener) {

        // Created before the query so the listener gets a non-null list in every case: empty on
        // error, filled on success.
        final List<GPCPaymentClientSkuDetails> paymentClientSkuDetailsList = new ArrayList<>();
        // Null id lists are replaced with empty ones, so the proxy always receives two lists.
        if (productIdList == null) {
            productIdList = new ArrayList<>();
        }
        if (subProductIdList == null) {
            subProductIdList = new ArrayList<>();
        }
        // Sub-product ids are passed first, then product ids.
        paymentClient.querySkuDetails(subProductIdList, productIdList, (error, queriedSkuDetails) -> {
            if (error.isOccurred()) {
                LogUtils.e(TAG, error.getMessage(), error);
                listener.onPaymentCardsComposed(error, paymentClientSkuDetailsList);
            } else {
                // A null details list still counts as success and yields an empty list.
                if (queriedSkuDetails != null) {
                    LogUtils.i(TAG, "onSkuDetailsResponse skuDetailsList:" + queriedSkuDetails.size());
                    paymentClientSkuDetailsList.addAll(queriedSkuDetails);
                }
                listener.onPaymentCardsComposed(GPCException.noneException(), paymentClientSkuDetailsList);
            }
        });
    }
}
