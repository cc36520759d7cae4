// Stand-in for HMS IAP 4: the account's purchases, as purchase-data JSON with signatures and product ids.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult extends IapResult {
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;
    private final List<String> itemList;
    private final String continuationToken;

    public OwnedPurchasesResult(int returnCode, String errMsg, List<String> inAppPurchaseDataList, List<String> inAppSignature,
                                List<String> itemList, String continuationToken) {
        super(returnCode, errMsg);
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
        this.itemList = itemList;
        this.continuationToken = continuationToken;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }

    public List<String> getItemList() {
        return itemList;
    }

    public String getContinuationToken() {
        return continuationToken;
    }
}
