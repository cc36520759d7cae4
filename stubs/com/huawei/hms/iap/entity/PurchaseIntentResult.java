// Stand-in for HMS IAP 4: the purchase screen to start.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult extends IapResult {
    private final Status status;

    public PurchaseIntentResult(int returnCode, String errMsg, Status status) {
        super(returnCode, errMsg);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
