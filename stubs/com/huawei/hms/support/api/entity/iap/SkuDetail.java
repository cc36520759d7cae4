// Stand-in for the old HMS IAP 3 JSON API: one product on sale.
package com.huawei.hms.support.api.entity.iap;

public class SkuDetail {
    public String productId;
    public int priceType;
    public String price;
    public long microsPrice;
    public String currency;
    public String productName;
}
