/*
 * Keeps a process-wide list behind the class lock. Save and get both copy the list, so outside
 * lists never alias the cache, though the item objects themselves are shared.
 */
package com.garbelix.ops;

import com.garbelix.tsh.pay.bean.GPCGameItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The durable shop items last loaded, kept for the rest of the process.
 */
public class PaymentItemsCache {
    private static List<GPCGameItem> items = new ArrayList<>();

    public static synchronized void save(List<GPCGameItem> durableItems) {
        items = new ArrayList<>(durableItems);
    }

    public static synchronized List<GPCGameItem> get() {
        return new ArrayList<>(items);
    }
}
