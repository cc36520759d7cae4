// Stand-in for Google Play Billing 7's client: talks to the Play store stand-in (standin.Store.PLAY).
// It connects only when the Play Store app is installed. Results reach the listeners on the main
// thread, as Play's do; a purchase the account may not make ends as the user leaving the purchase
// screen, and one of an in-app product it already owns is refused.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Apps;
import standin.Iab;
import standin.Store;

public class BillingClient {
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /**
     * Only the codes -1 to 8 exist here, while Play Billing also defines FEATURE_NOT_SUPPORTED
     * (-2), SERVICE_TIMEOUT (-3) and NETWORK_ERROR (12), which this stub never returns.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * The params are ignored and build() never requires this call, whereas Play Billing's
         * build() throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted here, while Play Billing's build() throws without a
            // purchases-updated listener; here the first purchase would then fail inside the
            // posted callback.
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service is not connected");
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects to the Play Store app; without it billing is unavailable. */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            if (!Apps.installed(context, Iab.PLAY_STORE)) {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE, "Play Store is not installed"));
                return;
            }
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        // The feature name is ignored, so every feature reads as supported while connected, unlike
        // Play Billing, which answers per feature and can return FEATURE_NOT_SUPPORTED.
        return ready ? result(BillingResponseCode.OK, "") : disconnected();
    }

    /**
     * The activity, the offer token and any SubscriptionUpdateParams are ignored and no purchase
     * screen is shown, whereas Play Billing opens its purchase flow over the activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        String productId = params.getSkuDetails() != null ? params.getSkuDetails().getSku()
                : params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        Store.Owned bought = Store.PLAY.buy(productId, null, params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
        main.post(() -> {
            if (bought == Store.ALREADY_OWNED) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned"), null);
            } else if (bought == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase(bought)));
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (Store.Product product : Store.PLAY.products(params.getSkusList(), params.getSkuType())) {
            try {
                details.add(new SkuDetails(skuJson(product).toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.getProductList()) {
            for (Store.Product product : Store.PLAY.products(Collections.singletonList(asked.getProductId()), asked.getProductType())) {
                try {
                    details.add(new ProductDetails(productJson(product).toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Store.Owned owned : Store.PLAY.owned(params.getProductType())) {
            purchases.add(purchase(owned));
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult answer = !ready ? disconnected() : Store.PLAY.consume(params.getPurchaseToken())
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> responseListener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult answer = !ready ? disconnected() : Store.PLAY.acknowledge(params.getPurchaseToken())
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
    }

    private Purchase purchase(Store.Owned owned) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", owned.orderId)
                    .put("packageName", context.getPackageName())
                    .put("productIds", new JSONArray().put(owned.productId))
                    .put("purchaseTime", owned.time)
                    .put("purchaseState", 0)
                    .put("purchaseToken", owned.token)
                    .put("acknowledged", owned.acknowledged)
                    .put("autoRenewing", Store.SUBS.equals(owned.type))
                    .put("obfuscatedAccountId", owned.accountId)
                    .put("obfuscatedProfileId", owned.profileId);
            // The signature is left empty, while Play signs each purchase's JSON with the app's
            // license key.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject skuJson(Store.Product product) throws JSONException {
        return new JSONObject().put("productId", product.id).put("type", product.type).put("title", product.title)
                .put("description", product.title).put("price", product.price)
                .put("price_amount_micros", product.micros).put("price_currency_code", product.currency);
    }

    private static JSONObject productJson(Store.Product product) throws JSONException {
        JSONObject price = new JSONObject().put("formattedPrice", product.price)
                .put("priceAmountMicros", product.micros).put("priceCurrencyCode", product.currency);
        JSONObject json = new JSONObject().put("productId", product.id).put("type", product.type)
                .put("title", product.title).put("name", product.title).put("description", product.title);
        if (Store.SUBS.equals(product.type)) {
            // Every subscription gets one monthly, infinitely recurring phase and a single offer
            // whose token is built from the product id, not the plans and opaque tokens Play
            // Console configures.
            price.put("billingPeriod", "P1M").put("billingCycleCount", 0).put("recurrenceMode", 1);
            json.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject()
                    .put("offerIdToken", "offer-" + product.id).put("offerTags", new JSONArray())
                    .put("pricingPhases", new JSONArray().put(price))));
        } else {
            json.put("oneTimePurchaseOfferDetails", price);
        }
        return json;
    }
}
