// Stand-in for the Samsung IAP SDK 6: one product on sale ("item" or "subscription").
package com.samsung.android.sdk.iap.lib.vo;

public class ProductVo {
    private final String itemId;
    private final String itemName;
    private final String itemPriceString;
    private final long itemPriceMicros;
    private final String currencyCode;
    private final String type;

    public ProductVo(String itemId, String itemName, String itemPriceString, long itemPriceMicros, String currencyCode, String type) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemPriceString = itemPriceString;
        this.itemPriceMicros = itemPriceMicros;
        this.currencyCode = currencyCode;
        this.type = type;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }

    public Double getItemPrice() {
        return itemPriceMicros / 1000000.0;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getType() {
        return type;
    }
}
