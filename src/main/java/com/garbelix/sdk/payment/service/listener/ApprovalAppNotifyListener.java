/*
 * Callback of getApprovalAppNotify; PaymentServiceImpl passes the reply's approval_id, empty on
 * error or when absent.
 */
package com.garbelix.sdk.payment.service.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Told the id under which the approval app was asked to approve the purchase.
 */
public interface ApprovalAppNotifyListener {
    void onApprovalAppNotify(GPCException exception, String approvalId);
}
