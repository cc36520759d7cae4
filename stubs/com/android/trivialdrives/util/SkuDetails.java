// Stand-in for the TrivialDrive in-app billing v3 helper (IabHelper and its types): a product's details, read from the store's JSON.
package com.android.trivialdrives.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String itemType;
    private final String json;
    private final JSONObject object;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        this.object = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return object.optString("productId");
    }

    public String getType() {
        // Returns the constructor's type, while TrivialDrive returns the JSON's "type" field.
        return itemType;
    }

    public String getPrice() {
        return object.optString("price");
    }

    public long getPriceAmountMicros() {
        return object.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return object.optString("price_currency_code");
    }

    public String getTitle() {
        return object.optString("title");
    }

    public String getDescription() {
        return object.optString("description");
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
