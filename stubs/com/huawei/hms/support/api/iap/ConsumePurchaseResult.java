// Stand-in for the old HMS IAP 3 JSON API: the answer to a consumption.
package com.huawei.hms.support.api.iap;

public class ConsumePurchaseResult {
    private final int returnCode;

    public ConsumePurchaseResult(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
