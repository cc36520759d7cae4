/*
 * Consumes a purchase through a PaymentClientProxy and reports the result as a success flag. The
 * constructor creates the proxy and starts its initialisation with itself as the listener;
 * onInitialized ignores the outcome, so consumePurchase does not wait for it. The listener
 * receives the purchase the proxy returned together with the flag. destroy releases the proxy.
 */
package com.garbelix.tsh.pay.flow.purchase;

import android.app.Activity;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.ops.PaymentClientProxy;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;

public class PurchaseConsumer implements PaymentClientInitializeListener {
    public static final String TAG = "PurchaseConsumer";

    public PaymentClientProxy paymentClient;

    public PurchaseConsumer(Activity activity, PaymentType paymentType) {
        paymentClient = new PaymentClientProxy(activity, paymentType);
        paymentClient.init(this);
    }

    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "PurchaseConsumer destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    @Override
    public void onInitialized(GPCException e) {

    }

    /**
     * The purchase and account id go to the proxy as given; listener is called from the proxy's
     * callback.
     */
    public void consumePurchase(GPCPaymentClientPurchase paymentClientPurchase,
                                String obfuscatedAccountId,
                                final GPCConsumePurchaseListener listener) {
        paymentClient.consume(paymentClientPurchase,
                obfuscatedAccountId,
                new PaymentClientConsumePurchaseListener() {
                    @Override
                    public void onConsumeFinished(GPCException error, GPCPaymentClientPurchase purchaseForConsume) {
                        // Only isNone counts as success; in both branches the purchase from the
                        // callback is passed on, but the error details are dropped.
                        if (error.isNone()) {
                            listener.onConsumeFinished(purchaseForConsume, true);
                        } else {
                            listener.onConsumeFinished(purchaseForConsume, false);
                        }
                    }
                });
    }

    public interface GPCConsumePurchaseListener {
        void onConsumeFinished(GPCPaymentClientPurchase purchaseForConsume, boolean success);
    }
}
