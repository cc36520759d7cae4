// Stand-in for Huawei Mobile Services on the device (HMS Core and its purchase screen), shared by
// both HMS IAP client libraries. IAP works when the HMS Core package is installed; the purchase
// screen buys from standin.Store.HUAWEI.
package standin;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public final class Hms {
    public static final String HMS_CORE = "com.huawei.hwid";
    public static final String PURCHASE_SCREEN = "com.huawei.hms.iap.PURCHASE";
    public static final int NOT_INSTALLED = 907135000;
    public static final int CANCELED = 60000;
    public static final int OWNED = 60051;
    public static final int NOT_OWNED = 60052;

    private Hms() {}

    public static boolean available(Context context) {
        return Apps.installed(context, HMS_CORE);
    }

    /** HMS price type 2 is a subscription; 0 and 1 are in-app products. */
    public static String type(int priceType) {
        return priceType == 2 ? Store.SUBS : Store.INAPP;
    }

    public static int priceType(String type) {
        // Every type but subscription maps to 0 here, where HMS gives 1 for a non-consumable
        // product.
        return Store.SUBS.equals(type) ? 2 : 0;
    }

    public static String purchaseData(Context context, Store.Owned owned) {
        try {
            return new JSONObject().put("payOrderId", owned.orderId).put("orderId", owned.orderId)
                    .put("packageName", context.getPackageName()).put("productId", owned.productId)
                    .put("kind", priceType(owned.type)).put("purchaseTime", owned.time)
                    .put("developerPayload", owned.payload).put("purchaseToken", owned.token)
                    .put("autoRenewing", Store.SUBS.equals(owned.type)).put("purchaseState", 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The purchase screen for a product, as HMS hands it to the app to start. */
    public static Intent purchaseScreen(String productId, String payload) {
        return new Intent(PURCHASE_SCREEN).putExtra("productId", productId).putExtra("developerPayload", payload);
    }

    /**
     * The user goes through the purchase screen: the result data HMS sends back, paid when the
     * account may buy the product, refused when it already owns it, else canceled.
     */
    public static Intent pay(Context context, Intent screen) {
        Store.Owned owned = Store.HUAWEI.buy(screen.getStringExtra("productId"), screen.getStringExtra("developerPayload"), null, null);
        if (owned == null) {
            return new Intent().putExtra("returnCode", CANCELED);
        }
        if (owned == Store.ALREADY_OWNED) {
            return new Intent().putExtra("returnCode", OWNED);
        }
        // The signature is empty here, while HMS signs the purchase data, so a check with the
        // app's IAP public key fails.
        return new Intent().putExtra("returnCode", 0).putExtra("inAppPurchaseData", purchaseData(context, owned))
                .putExtra("inAppPurchaseDataSignature", "");
    }
}
