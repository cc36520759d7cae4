/*
 * Queries product details for two id lists at once and returns them as one list, in the order of
 * the ids asked for.
 */
package com.garbelix.sdk.payment.flow.client.google.iabhelper;

import android.app.Activity;

import com.android.trivialdrives.util.SkuDetails;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.GPCSDKConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the store for the details of subscriptions and in-app products, subscriptions first.
 */
public class GPCSkuDetailsQuerier extends GPCIabHelperUser {

    public interface GPCPaymentCardsComposedListener {
        void onPaymentCardsComposed(GPCException exception, List<SkuDetails> skuDetails);
    }

    public GPCSkuDetailsQuerier(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        super(activity, paymentType);
    }

    public void querySkuDetails(final List<String> subsSkuIds, final List<String> inAppSkuIds, final GPCPaymentCardsComposedListener listener) {
        // The helper takes in-app ids before subscription ids, the reverse of this method's
        // parameters.
        whenReady(() -> iabHelper.queryInventoryAsync(true, inAppSkuIds, subsSkuIds, (result, inventory) -> {
            List<SkuDetails> details = new ArrayList<>();
            // ids fixes the output order: subscriptions first, then in-app, each in the caller's
            // order. A null list adds nothing.
            List<String> ids = new ArrayList<>();
            if (subsSkuIds != null) {
                ids.addAll(subsSkuIds);
            }
            if (inAppSkuIds != null) {
                ids.addAll(inAppSkuIds);
            }
            for (String id : ids) {
                // Ids the store did not return are skipped, so the result can be shorter than the
                // request; three ids with one unknown yield two details. On failure nothing is
                // added.
                if (result.isSuccess() && inventory.hasDetails(id)) {
                    details.add(inventory.getSkuDetails(id));
                }
            }
            // Here and on setup failure the listener gets a non-null list, empty when nothing
            // matched.
            listener.onPaymentCardsComposed(exception(result), details);
        }), e -> listener.onPaymentCardsComposed(e, new ArrayList<SkuDetails>()));
    }
}
