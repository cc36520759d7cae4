/*
 * Holds shared constants as nested types; the only one is the PaymentType enum of five stores.
 */
package com.garbelix.wrapper.sdk;

/**
 * Constants shared by the wrapper's modules.
 */
public class GPCSDKConstant {

    /**
     * The stores a payment client can be built for.
     */
    public enum PaymentType {
        GOOGLE_PLAY,
        BAZAAR,
        HUAWEI,
        SAMSUNG,
        XIAOMI
    }
}
