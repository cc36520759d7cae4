// Stand-in for HMS IAP 4: the answer to a consumption.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult extends IapResult {
    public ConsumeOwnedPurchaseResult(int returnCode, String errMsg) {
        super(returnCode, errMsg);
    }
}
