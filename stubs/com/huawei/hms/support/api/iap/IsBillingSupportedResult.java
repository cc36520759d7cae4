// Stand-in for the old HMS IAP 3 JSON API: whether billing can be used.
package com.huawei.hms.support.api.iap;

public class IsBillingSupportedResult {
    private final int returnCode;

    public IsBillingSupportedResult(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
