/*
 * Single callback whose boolean carries the outcome, with no error details.
 */
package com.garbelix.wrapper.sdk.module.operations;

/**
 * Told whether the customer service could be contacted.
 */
public interface GPCContactCustomerServiceWrapperListener {
    void onComplete(boolean success);
}
