/*
 * Callback for querySkuDetails; the shown clients pass one error for the whole query, together
 * with every product found.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;

import java.util.List;

/**
 * Given the store's details of the products asked for.
 */
public interface GPCPaymentClientQuerySkuDetailsResponseListener {
    void onSkuDetailsResponse(GPCWrapperException exception, List<GPCPaymentClientSkuDetails> skuDetailsList);
}
