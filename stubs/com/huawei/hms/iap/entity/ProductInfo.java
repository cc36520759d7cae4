// Stand-in for HMS IAP 4: one product on sale.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final String price;
    private final long microsPrice;
    private final String currency;
    private final String productName;

    public ProductInfo(String productId, int priceType, String price, long microsPrice, String currency, String productName) {
        this.productId = productId;
        this.priceType = priceType;
        this.price = price;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getPrice() {
        return price;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Always the current price here; the real value is the price before any promotion, as is
     * getOriginalMicroPrice below.
     */
    public String getOriginalLocalPrice() {
        return price;
    }

    public long getOriginalMicroPrice() {
        return microsPrice;
    }

    public String getProductName() {
        return productName;
    }
}
