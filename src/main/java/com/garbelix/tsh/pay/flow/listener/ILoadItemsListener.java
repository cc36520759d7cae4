/*
 * Callback for a finished item load: the exception tells success or failure, alongside the list of
 * items.
 */
package com.garbelix.tsh.pay.flow.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.tsh.pay.bean.GPCGameItem;

import java.util.List;

/**
 * Given the shop's items once they are loaded and priced.
 */
public interface ILoadItemsListener {
    void onPaymentItemsLoadFinished(GPCException exception, List<GPCGameItem> items);
}
