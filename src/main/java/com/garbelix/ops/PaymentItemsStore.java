/*
 * Holds the shop's items between loading and pricing. setItems stores copies of both lists and
 * clears the composed flag. needsCompose then stays true until setSkuDetails is called with
 * composed true, unless both lists are empty. Product ids for the store query come from consumable
 * items and sub ids from durable ones. Every method locks the instance.
 */
package com.garbelix.ops;

import com.garbelix.tsh.pay.bean.GPCGameItem;
import com.garbelix.tsh.pay.flow.cache.ITEMS_SOURCE;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's items: durable ones (sold as subscriptions) and consumable ones, which need composing
 * with the store's product details until those are set.
 */
public class PaymentItemsStore {
    private ITEMS_SOURCE itemsSource;
    private List<GPCGameItem> durableItems = new ArrayList<>();
    private List<GPCGameItem> consumableItems = new ArrayList<>();
    private boolean composed;

    public synchronized void setItemsSource(ITEMS_SOURCE itemsSource) {
        this.itemsSource = itemsSource;
    }

    public synchronized ITEMS_SOURCE getItemsSource() {
        return itemsSource;
    }

    public synchronized void setItems(List<GPCGameItem> durableItems, List<GPCGameItem> consumableItems) {
        this.durableItems = new ArrayList<>(durableItems);
        this.consumableItems = new ArrayList<>(consumableItems);
        this.composed = false;
    }

    public synchronized boolean needsCompose() {
        // With one durable and no consumable item after setItems, this gives true; after
        // setSkuDetails(details, true) it gives false. With no items at all it is always false.
        return !composed && !(durableItems.isEmpty() && consumableItems.isEmpty());
    }

    private static List<String> productIds(List<GPCGameItem> items) {
        List<String> ids = new ArrayList<>();
        for (GPCGameItem item : items) {
            ids.add(item.getProductId());
        }
        return ids;
    }

    public synchronized List<String> getProductIds() {
        return productIds(consumableItems);
    }

    public synchronized List<String> getSubProductIds() {
        return productIds(durableItems);
    }

    /**
     * Prices each item whose product the details cover.
     */
    public synchronized void setSkuDetails(List<GPCPaymentClientSkuDetails> skuDetails, boolean composed) {
        // getItems builds a new list but holds the same item objects, so setSkuDetails changes the
        // stored items. The call re-enters this instance's lock, which Java allows.
        for (GPCGameItem item : getItems()) {
            for (GPCPaymentClientSkuDetails details : skuDetails) {
                // Matching is by exact string. When two details share a sku the later one wins,
                // and items with no match keep whatever details they had.
                if (details.getSku().equals(item.getProductId())) {
                    item.setSkuDetails(details);
                }
            }
        }
        // The flag comes from the caller, so a partial answer can be stored with composed false to
        // keep needsCompose true.
        this.composed = composed;
    }

    public synchronized List<GPCGameItem> getItems() {
        // Consumable items come first, then durable ones.
        List<GPCGameItem> items = new ArrayList<>(consumableItems);
        items.addAll(durableItems);
        return items;
    }
}
