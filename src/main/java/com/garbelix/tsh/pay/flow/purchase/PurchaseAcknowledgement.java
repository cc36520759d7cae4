/*
 * Acknowledges a purchase through a PaymentClientProxy and reduces the outcome to a success flag.
 * The constructor creates the proxy and starts its initialisation with itself as the listener.
 * onInitialized ignores the outcome, so nothing here waits for initialisation before
 * acknowledgePurchase calls the proxy. destroy releases the proxy.
 */
package com.garbelix.tsh.pay.flow.purchase;

import android.app.Activity;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.ops.PaymentClientProxy;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;

public class PurchaseAcknowledgement implements PaymentClientInitializeListener {
    /**
     * The log tag is the same string PurchaseConsumer uses.
     */
    public static final String TAG = "PurchaseConsumer";

    public PaymentClientProxy paymentClient;

    public PurchaseAcknowledgement(Activity activity, PaymentType paymentType) {
        paymentClient = new PaymentClientProxy(activity, paymentType);
        paymentClient.init(this);
    }

    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "PurchaseAcknowledgement destroy:" + paymentClient);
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
    public void acknowledgePurchase(GPCPaymentClientPurchase paymentClientPurchase,
                                    String obfuscatedAccountId,
                                    final GPCAcknowledgePurchaseListener listener) {
        paymentClient.acknowledgePurchase(paymentClientPurchase,
                obfuscatedAccountId,
                new PaymentClientAcknowledgePurchaseListener() {
                    @Override
                    public void onAcknowledgeFinished(GPCException error) {
                        // Success only when the error reports isNone; any other state gives false,
                        // and the error itself is not passed on.
                        if (error.isNone()) {
                            listener.onAcknowledgeFinished(true);
                        } else {
                            listener.onAcknowledgeFinished(false);
                        }
                    }
                });
    }

    public interface GPCAcknowledgePurchaseListener {
        void onAcknowledgeFinished(boolean success);
    }
}
