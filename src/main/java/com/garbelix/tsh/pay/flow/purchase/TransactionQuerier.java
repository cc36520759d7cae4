/*
 * Queries current purchases through a PaymentClientProxy and passes the outcome to a
 * GPCQueryTransactionListener. The constructor creates the proxy and starts its initialisation
 * with itself as the listener; onInitialized only logs whether initialisation succeeded.
 * queryPurchases does not wait for that report and goes straight to the proxy. destroy releases
 * the proxy, after which it must not be queried again.
 */
package com.garbelix.tsh.pay.flow.purchase;

import android.app.Activity;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.ops.PaymentClientProxy;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;

import java.util.List;

public class TransactionQuerier implements PaymentClientInitializeListener {
    public static final String TAG = "InventoryQuerier";

    public PaymentClientProxy paymentClient;

    /**
     * Receives the proxy's error and purchases list as they arrive; both come from the same
     * callback.
     */
    public interface GPCQueryTransactionListener {
        void onQueriedFinish(GPCException error, List<GPCPaymentClientPurchase> paymentClientPurchases);
    }

    public TransactionQuerier(Activity activity, PaymentType paymentType) {
        paymentClient = new PaymentClientProxy(activity, paymentType);
        paymentClient.init(this);
    }

    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "TransactionQuerier destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    @Override
    public void onInitialized(GPCException error) {
        if (error.isOccurred()) {
            LogUtils.e(TAG, "PaymentClientProxy init failed: " + error);
        } else {
            LogUtils.d(TAG, "PaymentClientProxy init success");
        }
    }

    /**
     * Each call registers a new callback, and the error and the purchases list are forwarded as
     * received.
     */
    public void queryPurchases(final GPCQueryTransactionListener listener) {
        paymentClient.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCException exception, List<GPCPaymentClientPurchase> paymentClientPurchases) {
                LogUtils.d(TAG, "paymentClient.queryPurchases ===================");
                listener.onQueriedFinish(exception, paymentClientPurchases);
            }
        });
    }
}
