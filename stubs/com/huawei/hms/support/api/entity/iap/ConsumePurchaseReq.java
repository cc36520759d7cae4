// Stand-in for the old HMS IAP 3 JSON API: the purchase to consume.
package com.huawei.hms.support.api.entity.iap;

public class ConsumePurchaseReq {
    public String purchaseToken;
}
