// Stand-in for the old HMS IAP 3 JSON API: the purchases asked for.
package com.huawei.hms.support.api.entity.iap;

public class GetPurchaseReq {
    public int priceType;
}
