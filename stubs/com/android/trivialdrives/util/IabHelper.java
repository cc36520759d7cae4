// Stand-in for the TrivialDrive in-app billing v3 helper: binds to the billing service of a store app
// (Google Play, or Bazaar), which here is the store stand-in standin.Store.PLAY or Store.BAZAAR. It
// works when that store app is installed; a purchase opens the store's purchase screen for a result
// (standin.Iab plays that screen). Purchase signatures are not checked. Listeners run on the main
// thread.
package com.android.trivialdrives.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import standin.Apps;
import standin.Iab;
import standin.Store;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private final Context context;
    private final String billingPackage;
    private final Store store;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String billingPackage) {
        this.context = context.getApplicationContext();
        this.billingPackage = billingPackage;
        this.store = Iab.store(billingPackage);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        boolean installed = Apps.installed(context, billingPackage);
        setupDone = installed;
        final IabResult result = installed ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        main.post(() -> listener.onIabSetupFinished(result));
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    public void disposeWhenFinished() {
        // Disposes at once, while the TrivialDrive helper waits for an async operation in progress
        // to finish before disposing.
        dispose();
    }

    private void checkReady() {
        if (disposed || !setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData, Bundle extraParams) {
        launch(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData, extraParams);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                               String extraData, Bundle extraParams) {
        launch(activity, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData, extraParams);
    }

    private void launch(Activity activity, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener,
                        String extraData, Bundle extraParams) {
        checkReady();
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        activity.startActivityForResult(Iab.purchaseScreen(billingPackage, sku, itemType, extraData,
                extraParams == null ? null : extraParams.getString("accountId")), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                Purchase purchase = new Purchase(data.getStringExtra("ITEM_TYPE"), data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"));
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) {
        // The store is read on the calling thread, and a JSON error throws, while the TrivialDrive
        // helper queries on a worker thread and hands failures to the listener as an IabResult.
        checkReady();
        final Inventory inventory = new Inventory();
        try {
            for (Store.Owned owned : store.owned(null)) {
                inventory.purchaseMap.put(owned.productId, new Purchase(owned.type, Iab.purchaseJson(context, owned), ""));
            }
            if (querySkuDetails) {
                List<Store.Product> products = new ArrayList<>(store.products(moreItemSkus, ITEM_TYPE_INAPP));
                products.addAll(store.products(moreSubsSkus, ITEM_TYPE_SUBS));
                for (Store.Product product : products) {
                    inventory.skuMap.put(product.id, new SkuDetails(product.type, Iab.skuJson(product)));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Consumes at once with no check of item type or token, while the TrivialDrive helper
        // refuses subscriptions and reports a missing token as an error.
        checkReady();
        final IabResult result = store.consume(purchase.getToken())
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
        main.post(() -> listener.onConsumeFinished(purchase, result));
    }
}
