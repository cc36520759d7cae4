/*
 * Parses the backend's item data into two item lists and a count. A missing or non-array
 * "consumable" or "durable" key gives an empty list. The getters return the stored lists
 * themselves, not copies.
 */
package com.garbelix.ops;

import com.garbelix.tsh.pay.bean.GPCGameItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's shop items: consumable and durable, and how many there are in all.
 */
public class PaymentItemsResult {
    private final List<GPCGameItem> consumableItems;
    private final List<GPCGameItem> durableItems;
    private final int totalCount;

    public PaymentItemsResult(List<GPCGameItem> consumableItems, List<GPCGameItem> durableItems, int totalCount) {
        this.consumableItems = consumableItems;
        this.durableItems = durableItems;
        this.totalCount = totalCount;
    }

    public static PaymentItemsResult fromJson(JSONObject data) {
        // total_count comes from the data, 0 when missing, and is not checked against the lists.
        // For example, {"consumable":[a,b],"total_count":5} gives two consumable items, none
        // durable, and a count of 5.
        return new PaymentItemsResult(items(data.optJSONArray("consumable")), items(data.optJSONArray("durable")),
                data.optInt("total_count"));
    }

    private static List<GPCGameItem> items(JSONArray array) {
        List<GPCGameItem> items = new ArrayList<>();
        // The null check sits in the loop condition, so a null array skips the loop and returns an
        // empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(GPCGameItem.fromJson(array.optJSONObject(i)));
        }
        return items;
    }

    public List<GPCGameItem> getConsumableItems() {
        return consumableItems;
    }

    public List<GPCGameItem> getDurableItems() {
        return durableItems;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
