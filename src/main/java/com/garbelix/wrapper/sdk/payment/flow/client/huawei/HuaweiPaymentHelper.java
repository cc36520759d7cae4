/*
 * Maps a purchase flow type to a Huawei price type, with anything other than exactly "subs", null
 * included, counting as consumable.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.huawei;

/**
 * Huawei's price types: 0 consumable in-app products, 2 subscriptions.
 */
public class HuaweiPaymentHelper {

    public static int purchaseFlowTypeToHuaweiPriceType(String purchaseFlowType) {
        return "subs".equals(purchaseFlowType) ? 2 : 0;
    }
}
