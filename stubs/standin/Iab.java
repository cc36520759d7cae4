// Stand-in for an in-app billing v3 store app (Google Play, or Bazaar) as the TrivialDrive helper
// reaches it: its store on this device and its purchase screen.
package standin;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public final class Iab {
    public static final String PLAY_STORE = "com.android.vending";
    public static final String BAZAAR = "com.farsitel.bazaar";
    public static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
    public static final int ITEM_ALREADY_OWNED = 7;

    private Iab() {}

    public static Store store(String billingPackage) {
        return BAZAAR.equals(billingPackage) ? Store.BAZAAR : Store.PLAY;
    }

    public static Intent purchaseScreen(String billingPackage, String sku, String itemType, String payload, String accountId) {
        return new Intent(PURCHASE_SCREEN).setPackage(billingPackage).putExtra("sku", sku).putExtra("ITEM_TYPE", itemType)
                .putExtra("developerPayload", payload).putExtra("accountId", accountId);
    }

    /**
     * The user goes through the purchase screen: paid when the account may buy the product, refused
     * when it already owns it, else the user leaves it (canceled).
     */
    public static Instrumentation.ActivityResult pay(Context context, Intent screen) {
        Store.Owned owned = store(screen.getPackage()).buy(screen.getStringExtra("sku"), screen.getStringExtra("developerPayload"),
                screen.getStringExtra("accountId"), null);
        if (owned == null) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        }
        if (owned == Store.ALREADY_OWNED) {
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", ITEM_ALREADY_OWNED));
        }
        // The signature is empty here, while the store signs INAPP_PURCHASE_DATA with the key held
        // for the app.
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("ITEM_TYPE", owned.type).putExtra("INAPP_PURCHASE_DATA", purchaseJson(context, owned))
                .putExtra("INAPP_DATA_SIGNATURE", ""));
    }

    public static String purchaseJson(Context context, Store.Owned owned) {
        try {
            return new JSONObject().put("orderId", owned.orderId).put("packageName", context.getPackageName())
                    .put("productId", owned.productId).put("purchaseTime", owned.time).put("purchaseState", 0)
                    .put("developerPayload", owned.payload).put("purchaseToken", owned.token)
                    .put("autoRenewing", Store.SUBS.equals(owned.type)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String skuJson(Store.Product product) throws JSONException {
        // The description repeats the title here, where the store gives the product's own
        // description.
        return new JSONObject().put("productId", product.id).put("type", product.type).put("price", product.price)
                .put("price_amount_micros", product.micros).put("price_currency_code", product.currency)
                .put("title", product.title).put("description", product.title).toString();
    }
}
