/*
 * Wraps consumeAsync behind the base class's setup step and reduces the outcome to a purchase plus
 * a success flag.
 */
package com.garbelix.sdk.payment.flow.client.google.iabhelper;

import android.app.Activity;

import com.android.trivialdrives.util.Purchase;
import com.garbelix.wrapper.sdk.GPCSDKConstant;

/**
 * Consumes purchases in the store, so they can be bought again.
 */
public class GPCPurchaseConsumer extends GPCIabHelperUser {

    public interface GPCConsumePurchaseListener {
        void onConsumeFinished(Purchase purchase, boolean success);
    }

    public GPCPurchaseConsumer(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        super(activity, paymentType);
    }

    /**
     * After a consume attempt the listener gets the purchase the helper returns. When setup fails
     * it gets the original purchase and false, and the setup error itself is dropped.
     */
    public void consumePurchase(final Purchase purchase, final GPCConsumePurchaseListener listener) {
        whenReady(() -> iabHelper.consumeAsync(purchase, (consumed, result) -> listener.onConsumeFinished(consumed, result.isSuccess())),
                e -> listener.onConsumeFinished(purchase, false));
    }
}
