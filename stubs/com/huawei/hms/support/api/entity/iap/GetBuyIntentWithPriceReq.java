// Stand-in for the old HMS IAP 3 JSON API: a purchase of a product named and priced by the app.
package com.huawei.hms.support.api.entity.iap;

public class GetBuyIntentWithPriceReq {
    public String productId;
    public String productName;
    public String amount;
    public String currency;
    public String country;
    public String developerPayload;
    public int priceType;
    public String sdkChannel;
    public String serviceCatalog;
}
