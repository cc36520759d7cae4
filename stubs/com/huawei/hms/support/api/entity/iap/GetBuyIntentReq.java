// Stand-in for the old HMS IAP 3 JSON API: the product to buy.
package com.huawei.hms.support.api.entity.iap;

public class GetBuyIntentReq {
    public String productId;
    public int priceType;
    public String developerPayload;
}
