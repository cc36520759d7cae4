/*
 * Converts a product type string to a price-type code by exact, case-sensitive match.
 */
package com.garbelix.sdk.payment.flow.client.huawei;

/**
 * Huawei's price types: 0 consumable, 1 non-consumable, 2 subscription.
 */
public class HuaweiPaymentHelper {

    /**
     * Anything not exactly inapp or subs, including null or "INAPP", maps to 1.
     */
    public static int getPriceType(String productType) {
        if ("inapp".equals(productType)) {
            return 0;
        }
        return "subs".equals(productType) ? 2 : 1;
    }
}
