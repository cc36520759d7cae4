/*
 * Nests the failure type enum; IAB_SETUP is its only value.
 */
package com.garbelix.wrapper.sdk.payment;

/**
 * The payment module's failure categories, reported as the error's base code.
 */
public class GPCPayment {

    public enum GPCPurchaseFailureType {
        IAB_SETUP
    }
}
