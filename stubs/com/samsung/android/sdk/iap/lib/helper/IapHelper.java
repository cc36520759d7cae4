// Stand-in for the Samsung IAP SDK 6: talks to the Galaxy Store stand-in (standin.Store.SAMSUNG) when
// the Galaxy Store app is installed; listeners are called on the main thread. A purchase the account
// may not make ends as the user canceling; an unknown or already owned product is refused.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Apps;
import standin.Store;

public class IapHelper {
    public static final String GALAXY_STORE = "com.sec.android.app.samsungapps";
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static IapHelper getInstance(Context context) {
        // This builds a new helper on every call in this stub, unlike the SDK, which returns one
        // shared instance.
        return new IapHelper(context);
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        // The mode is stored but changes nothing here, unlike the SDK, where test mode returns
        // test purchases without real payment.
        this.operationMode = mode;
    }

    private ErrorVo check() {
        return Apps.installed(context, GALAXY_STORE) ? new ErrorVo(HelperDefine.IAP_ERROR_NONE, "")
                : new ErrorVo(HelperDefine.IAP_ERROR_INITIALIZATION, "Galaxy Store is not installed");
    }

    private static String samsungType(String type) {
        return Store.SUBS.equals(type) ? HelperDefine.PRODUCT_TYPE_SUBSCRIPTION : HelperDefine.PRODUCT_TYPE_ITEM;
    }

    private static String[] fields(Store.Owned owned) {
        String json;
        try {
            json = new JSONObject().put("mItemId", owned.productId).put("mPurchaseId", owned.token)
                    .put("mPaymentId", owned.orderId).put("mPurchaseDate", String.valueOf(owned.time))
                    .put("mPassThroughParam", owned.payload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new String[]{owned.productId, samsungType(owned.type), owned.token, owned.orderId, String.valueOf(owned.time), owned.payload, json};
    }

    /** Product ids are comma separated. */
    public void getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ErrorVo error = check();
        ArrayList<ProductVo> products = new ArrayList<>();
        if (error.getErrorCode() == HelperDefine.IAP_ERROR_NONE) {
            for (Store.Product p : Store.SAMSUNG.products(Arrays.asList(productIds.split(",")), null)) {
                products.add(new ProductVo(p.id, p.title, p.price, p.micros, p.currency, samsungType(p.type)));
            }
        }
        main.post(() -> listener.onGetProducts(error, products));
    }

    public void startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        ErrorVo error = check();
        if (error.getErrorCode() != HelperDefine.IAP_ERROR_NONE) {
            main.post(() -> listener.onPayment(error, null));
            return;
        }
        if (Store.SAMSUNG.product(itemId) == null) {
            main.post(() -> listener.onPayment(new ErrorVo(HelperDefine.IAP_ERROR_PRODUCT_DOES_NOT_EXIST, "Product does not exist"), null));
            return;
        }
        // The purchase completes at once, with no payment screen, unlike the SDK, which opens the
        // Galaxy Store checkout for the user.
        Store.Owned owned = Store.SAMSUNG.buy(itemId, passThroughParam, null, null);
        if (owned == Store.ALREADY_OWNED) {
            main.post(() -> listener.onPayment(new ErrorVo(HelperDefine.IAP_ERROR_ALREADY_PURCHASED, "Already purchased"), null));
            return;
        }
        if (owned == null) {
            main.post(() -> listener.onPayment(new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment canceled"), null));
            return;
        }
        String[] f = fields(owned);
        PurchaseVo purchase = new PurchaseVo(f[0], f[1], Store.INAPP.equals(owned.type), f[2], f[3], f[4], f[5], f[6]);
        main.post(() -> listener.onPayment(error, purchase));
    }

    /** Type "all", "item" or "subscription". */
    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        ErrorVo error = check();
        ArrayList<OwnedProductVo> owned = new ArrayList<>();
        if (error.getErrorCode() == HelperDefine.IAP_ERROR_NONE) {
            for (Store.Owned o : Store.SAMSUNG.owned(null)) {
                String[] f = fields(o);
                if (HelperDefine.PRODUCT_TYPE_ALL.equals(productType) || f[1].equals(productType)) {
                    owned.add(new OwnedProductVo(f[0], f[1], Store.INAPP.equals(o.type), f[2], f[3], f[4], f[5], f[6]));
                }
            }
        }
        main.post(() -> listener.onGetOwnedProducts(error, owned));
    }

    /** Purchase ids are comma separated; each is consumed (status 0) or not owned (status 1). */
    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ErrorVo error = check();
        ArrayList<ConsumeVo> consumed = new ArrayList<>();
        if (error.getErrorCode() == HelperDefine.IAP_ERROR_NONE) {
            for (String id : purchaseIds.split(",")) {
                consumed.add(new ConsumeVo(id, Store.SAMSUNG.consume(id) ? 0 : 1));
            }
        }
        main.post(() -> listener.onConsumePurchasedItems(error, consumed));
    }
}
