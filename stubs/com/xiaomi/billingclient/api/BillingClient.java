// Stand-in for Xiaomi's GetApps billing library: talks to the GetApps store stand-in
// (standin.Store.XIAOMI); results reach the listeners on the main thread. A purchase the account may
// not make ends as the user canceling; one of an in-app product it already owns is refused.
package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Store;

public class BillingClient {
    public static final String SKU_TYPE_INAPP = "inapp";
    public static final String SKU_TYPE_SUBS = "subs";
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private BillingResult answer() {
        return ready ? new BillingResult(OK, "") : new BillingResult(SERVICE_DISCONNECTED, "Service is not connected");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always ends OK here and onBillingServiceDisconnected is never called, while the
        // library reports a failed or lost store connection.
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(answer());
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener responseListener) {
        BillingResult result = answer();
        List<SkuDetails> details = new ArrayList<>();
        if (ready) {
            for (Store.Product p : Store.XIAOMI.products(skus, skuType)) {
                details.add(new SkuDetails(p.id, p.type, p.title, p.price, p.micros, p.currency));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result, details));
    }

    /** Opens the GetApps payment screen; the outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, SkuDetails skuDetails, String obfuscatedAccountId) {
        if (!ready) {
            return answer();
        }
        // The activity is not used and no screen opens: the purchase is settled at once against
        // Store.XIAOMI, while the library shows GetApps' payment screen over the activity.
        Store.Owned owned = Store.XIAOMI.buy(skuDetails.getSku(), null, obfuscatedAccountId, null);
        main.post(() -> {
            if (owned == Store.ALREADY_OWNED) {
                listener.onPurchasesUpdated(new BillingResult(ITEM_ALREADY_OWNED, "Item already owned"), null);
            } else if (owned == null) {
                listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "User canceled"), null);
            } else {
                listener.onPurchasesUpdated(new BillingResult(OK, ""), Collections.singletonList(purchase(owned)));
            }
        });
        return answer();
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        BillingResult result = answer();
        List<Purchase> purchases = new ArrayList<>();
        if (ready) {
            for (Store.Owned owned : Store.XIAOMI.owned(skuType)) {
                purchases.add(purchase(owned));
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result, purchases));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener responseListener) {
        BillingResult result = !ready ? answer() : Store.XIAOMI.consume(purchaseToken)
                ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> responseListener.onConsumeResponse(result, purchaseToken));
    }

    public BillingResult acknowledgePurchase(String purchaseToken) {
        if (!ready) {
            return answer();
        }
        return Store.XIAOMI.acknowledge(purchaseToken) ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Item not owned");
    }

    private Purchase purchase(Store.Owned owned) {
        // The signature is always empty here, while the library hands over the store's signature
        // of the purchase.
        return new Purchase(owned.orderId, owned.token, context.getPackageName(), Collections.singletonList(owned.productId),
                String.valueOf(owned.time), "", 1, owned.acknowledged);
    }
}
