// Stand-in for the Samsung IAP SDK 6: what a purchase and an owned product have in common.
package com.samsung.android.sdk.iap.lib.vo;

public class BaseVo {
    private final String itemId;
    private final String type;
    private final Boolean isConsumable;
    private final String purchaseId;
    private final String paymentId;
    private final String purchaseDate;
    private final String passThroughParam;
    private final String jsonString;

    public BaseVo(String itemId, String type, Boolean isConsumable, String purchaseId, String paymentId, String purchaseDate,
                  String passThroughParam, String jsonString) {
        this.itemId = itemId;
        this.type = type;
        this.isConsumable = isConsumable;
        this.purchaseId = purchaseId;
        this.paymentId = paymentId;
        this.purchaseDate = purchaseDate;
        this.passThroughParam = passThroughParam;
        this.jsonString = jsonString;
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }

    public Boolean getIsConsumable() {
        return isConsumable;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public String getJsonString() {
        return jsonString;
    }
}
