/*
 * Runs an inventory query without product details and passes the owned purchases, or the error, to
 * one listener.
 */
package com.garbelix.sdk.payment.flow.client.google.iabhelper;

import android.app.Activity;

import com.android.trivialdrives.util.Purchase;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.GPCSDKConstant;

import java.util.List;

/**
 * Asks the store what the account owns.
 */
public class GPCPurchasesQuerier extends GPCIabHelperUser {

    public interface GPCQueryTransactionListener {
        void onQueriedFinish(GPCException exception, List<Purchase> pendingTransactions);
    }

    public GPCPurchasesQuerier(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        super(activity, paymentType);
    }

    /**
     * queryInventoryAsync(false, null, null, ...) asks only for owned items. On failure the list
     * is null, not empty, and the exception carries the response code, so check the exception
     * before the list.
     */
    public void queryPurchases(final GPCQueryTransactionListener listener) {
        whenReady(() -> iabHelper.queryInventoryAsync(false, null, null, (result, inventory) ->
                listener.onQueriedFinish(exception(result), result.isSuccess() ? inventory.getAllPurchases() : null)),
                e -> listener.onQueriedFinish(e, null));
    }
}
