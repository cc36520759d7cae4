// Stand-in for the Samsung IAP SDK 6: a product the account owns.
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo extends BaseVo {
    public OwnedProductVo(String itemId, String type, Boolean isConsumable, String purchaseId, String paymentId, String purchaseDate,
              String passThroughParam, String jsonString) {
        super(itemId, type, isConsumable, purchaseId, paymentId, purchaseDate, passThroughParam, jsonString);
    }
}
