// Stand-in for the Samsung IAP SDK 6: a purchase just made.
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo extends BaseVo {
    public PurchaseVo(String itemId, String type, Boolean isConsumable, String purchaseId, String paymentId, String purchaseDate,
              String passThroughParam, String jsonString) {
        super(itemId, type, isConsumable, purchaseId, paymentId, purchaseDate, passThroughParam, jsonString);
    }
}
