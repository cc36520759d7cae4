// Stand-in for HMS IAP 4: the return code and message every result carries.
package com.huawei.hms.iap.entity;

public class IapResult {
    private final int returnCode;
    private final String errMsg;

    public IapResult(int returnCode, String errMsg) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
