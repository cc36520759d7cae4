/*
 * Adapts Samsung's IapHelper to IGPCPaymentClient. Each method starts one IapHelper call, and its
 * callback converts Samsung's value objects into the wrapper's purchase and detail beans. error()
 * turns Samsung's result code into a GPCWrapperException: IAP_ERROR_NONE becomes noneException,
 * and any other code becomes an exception whose code is that number as text. The purchasing flag
 * is shared between purchaseFlow and its payment callback.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.samsung;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.wrapper.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Galaxy Store billing through Samsung IAP. Init asks the store for the owned list; Samsung needs
 * no connection or acknowledgement; store errors come back as their Samsung error code, a canceled
 * payment as "-3", and only one purchase runs at a time ("-2").
 */
public class SamsungPaymentClient implements IGPCPaymentClient {
    private static final String TAG = "SamsungPaymentClient";
    private final IapHelper iapHelper;
    /**
     * Set when a payment starts and cleared only in that payment's callback.
     */
    private boolean purchasing;

    public SamsungPaymentClient(Activity activity) {
        iapHelper = IapHelper.getInstance(activity);
        // Requests run in production mode rather than one of the helper's test modes.
        iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
    }

    private static GPCWrapperException error(int code) {
        return code == HelperDefine.IAP_ERROR_NONE ? GPCWrapperException.noneException() : GPCWrapperException.exception("" + code);
    }

    @Override
    public void init(boolean isForeground, GPCPaymentClientInitializeListener initializedListener) {
        // The owned list is fetched only as a readiness check and then discarded. Every failure is
        // reported with the same fixed code pair, not with Samsung's code.
        iapHelper.getOwnedList(HelperDefine.PRODUCT_TYPE_ALL, (errorVo, owned) -> initializedListener.onInitialized(
                errorVo.getErrorCode() == HelperDefine.IAP_ERROR_NONE ? GPCWrapperException.noneException()
                        : GPCWrapperException.exception("120303", "10")));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false: this client handles no activity results.
        return false;
    }

    /**
     * The sign token goes to Samsung as the pass-through parameter, as the other stores take it
     * for their payload.
     */
    @Override
    public void purchaseFlow(String sku, String purchaseFlowType, String oldSKU, String oldPurchaseToken, String profileId,
                             int updateType, String hashedProfileId, String payload, String signToken, String uid,
                             final GPCPaymentClientPurchasedListener purchasedListener) {
        // A second call while a payment runs fails at once, without reaching the store, and the
        // first payment carries on.
        if (purchasing) {
            purchasedListener.onPurchased(GPCWrapperException.exception("-2"), null);
            return;
        }
        purchasing = true;
        iapHelper.startPayment(sku, signToken, (errorVo, purchaseVo) -> {
            // Cleared before any outcome is reported, so cancels and errors also allow the next
            // purchase.
            purchasing = false;
            if (errorVo.getErrorCode() == HelperDefine.IAP_PAYMENT_IS_CANCELED) {
                purchasedListener.onPurchased(GPCWrapperException.exception("-3", "USER_CANCELED"), null);
                return;
            }
            if (errorVo.getErrorCode() != HelperDefine.IAP_ERROR_NONE) {
                purchasedListener.onPurchased(GPCWrapperException.exception("" + errorVo.getErrorCode(), errorVo.getErrorString()), null);
                return;
            }
            List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
            // A conversion failure is only logged, and the listener still gets success with an
            // empty list.
            try {
                purchases.add(new GPCPaymentClientPurchase(purchaseVo));
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert purchase", e);
            }
            purchasedListener.onPurchased(GPCWrapperException.noneException(), purchases);
        });
    }

    @Override
    public void querySkuDetails(List<String> inappSkus, List<String> subsSkus, final GPCPaymentClientQuerySkuDetailsResponseListener responseListener) {
        // Kept so the callback can tell subscriptions from in-app products. A null list on either
        // side counts as empty.
        final List<String> subs = subsSkus == null ? new ArrayList<String>() : subsSkus;
        List<String> all = new ArrayList<>(subs);
        if (inappSkus != null) {
            all.addAll(inappSkus);
        }
        // All ids go out in one request as a comma-joined string. For example, subs [a] and inapp
        // [b, c] give "a,b,c".
        iapHelper.getProductsDetails(String.join(",", all), (errorVo, products) -> {
            List<GPCPaymentClientSkuDetails> details = new ArrayList<>();
            for (ProductVo product : products) {
                GPCPaymentClientSkuDetails detail = new GPCPaymentClientSkuDetails();
                // An id found in the subscriptions list is typed "subs", even if it also appears
                // among the in-app ids.
                detail.setType(subs.contains(product.getItemId()) ? "subs" : "inapp");
                detail.setSku(product.getItemId());
                detail.setTitle(product.getItemName());
                detail.setPrice(product.getItemPriceString());
                // Samsung gives the price as a decimal amount. It is scaled to micros and rounded,
                // so 0.99 becomes 990000 even if the floating-point product falls just short.
                detail.setPriceAmountMicros(Math.round(product.getItemPrice() * 1000000));
                detail.setPriceCurrencyCode(product.getCurrencyCode());
                // Samsung gives no separate original price here, so the original price repeats the
                // current one.
                detail.setOriginalPrice(product.getItemPriceString());
                detail.setOriginalPriceAmountMicros(Math.round(product.getItemPrice() * 1000000));
                details.add(detail);
            }
            // The error and the list of details are reported together, so a failed query still
            // delivers whatever products came back.
            responseListener.onSkuDetailsResponse(error(errorVo.getErrorCode()), details);
        });
    }

    @Override
    public void queryPurchases(final GPCPaymentClientQueryPurchasesListener listener) {
        iapHelper.getOwnedList(HelperDefine.PRODUCT_TYPE_ALL, (errorVo, ownedProducts) -> {
            List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
            // An owned product that fails to convert is logged and left out, and the others are
            // still reported.
            for (OwnedProductVo owned : ownedProducts) {
                try {
                    purchases.add(new GPCPaymentClientPurchase(owned));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert owned product", e);
                }
            }
            listener.onQueryPurchasesFinished(error(errorVo.getErrorCode()), purchases);
        });
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String purchaseFlowType, GPCPaymentClientAcknowledgePurchaseListener listener) {
        listener.onAcknowledgeFinished(GPCWrapperException.noneException());
    }

    @Override
    public void consume(final GPCPaymentClientPurchase purchase, String purchaseFlowType, final GPCPaymentClientConsumePurchaseListener listener) {
        // Samsung consumes by purchase id, not by token.
        iapHelper.consumePurchasedItems(purchase.getPurchaseId(), (errorVo, consumed) -> {
            if (errorVo.getErrorCode() != HelperDefine.IAP_ERROR_NONE) {
                listener.onConsumeFinished(error(errorVo.getErrorCode()), purchase);
                return;
            }
            for (ConsumeVo consumeVo : consumed) {
                // Each consumed item carries its own status. The first nonzero status ends the
                // call with that status as the code; only when every status is zero is success
                // reported.
                if (consumeVo.getStatusCode() != 0) {
                    listener.onConsumeFinished(GPCWrapperException.exception("" + consumeVo.getStatusCode()), purchase);
                    return;
                }
            }
            listener.onConsumeFinished(GPCWrapperException.noneException(), purchase);
        });
    }

    @Override
    public void destroy() {
    }
}
