// Stand-in for HMS IAP 4: the answer to whether IAP can be used.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult extends IapResult {
    public IsEnvReadyResult(int returnCode, String errMsg) {
        super(returnCode, errMsg);
    }
}
