/*
 * Holds one shop item parsed from the backend's JSON. Every field is fixed except price, which
 * setSkuDetails overwrites with the store's price.
 */
package com.garbelix.tsh.pay.bean;

import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;

import org.json.JSONObject;

/**
 * One shop item as the payment backend lists it (category 11 is a point card), with the store's
 * price once its details are known.
 */
public class GPCGameItem {
    private final String id;
    private final String title;
    private final int category;
    private final String productId;
    /**
     * Starts as the backend's price text and is replaced once the store's details arrive.
     */
    private String price;

    public GPCGameItem(String id, String title, int category, String productId, String price) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.productId = productId;
        this.price = price;
    }

    /**
     * optString and optInt never throw on a missing key: absent text fields come back empty and a
     * missing category becomes 0.
     */
    public static GPCGameItem fromJson(JSONObject json) {
        return new GPCGameItem(json.optString("id"), json.optString("title"), json.optInt("category"),
                json.optString("product_id"), json.optString("price"));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCategory() {
        return category;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Takes the store's price for this item's product.
     */
    public void setSkuDetails(GPCPaymentClientSkuDetails skuDetails) {
        // skuDetails must not be null; the backend's price is gone once this runs.
        this.price = skuDetails.getPrice();
    }
}
