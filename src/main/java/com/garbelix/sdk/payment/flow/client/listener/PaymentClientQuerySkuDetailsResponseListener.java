/*
 * Callback for a product-details query, giving one list for all ids asked, whatever their type,
 * plus one exception.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;

import java.util.List;

/**
 * Given the store's details of the products asked for.
 */
public interface PaymentClientQuerySkuDetailsResponseListener {
    void onSkuDetailsResponse(GPCException exception, List<GPCPaymentClientSkuDetails> skuDetailsList);
}
