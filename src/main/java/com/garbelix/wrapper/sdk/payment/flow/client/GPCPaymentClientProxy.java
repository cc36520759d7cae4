/*
 * Chooses one store-specific billing client from the requested payment type and keeps it in a
 * static field, so every proxy instance and the activity-result adapter share it. Each interface
 * call is then forwarded to that client. Each constructor first registers the adapter with the
 * bridge, then creates the client or reuses the existing one. While no client exists, most calls
 * return without calling their listener; purchaseFlow instead reports error "-5". destroy releases
 * the client and clears the field, so the next construction builds a new one.
 */
package com.garbelix.wrapper.sdk.payment.flow.client;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.wrapper.sdk.GPCSDKConstant;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivityLifeCycleAdapter;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.samsung.SamsungPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.xiaomi.XiaomiBillingPaymentClient;

import java.util.List;

public class GPCPaymentClientProxy implements IGPCPaymentClient {

    private static final String TAG = "GPCPaymentClientProxy";
    /**
     * Static: shared by all proxies. It outlives any one proxy until destroy sets it back to null.
     */
    private static IGPCPaymentClient paymentClient;

    /**
     * Hands the Unity activity's results (store screens that report back, such as Huawei's) to the
     * shared client. Registered by every proxy; the bridge keeps it once.
     */
    private static final GPCBridgeUnityMainActivityLifeCycleAdapter ACTIVITY_RESULTS = new GPCBridgeUnityMainActivityLifeCycleAdapter() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (paymentClient != null) {
                paymentClient.onActivityResult(requestCode, resultCode, data);
            }
        }
    };

    /**
     * Maps the numeric code: 1 → BAZAAR, 3 → HUAWEI, 4 → SAMSUNG, 6 → XIAOMI. Any other value, for
     * example 0 or 2, stays GOOGLE_PLAY. BAZAAR has no branch of its own below, so it ends in the
     * Google client branch.
     */
    public GPCPaymentClientProxy(Activity activity, int paymentType){
        LogUtils.i(TAG,"GPCPaymentClientProxy-paymentType2:"+paymentType);
        GPCBridgeWrapperManager.addUnityMainActivityLifeCycle(ACTIVITY_RESULTS);
        GPCSDKConstant.PaymentType paytype = GPCSDKConstant.PaymentType.GOOGLE_PLAY;
        if (paymentType == 1){
            paytype = GPCSDKConstant.PaymentType.BAZAAR;
        }else if (paymentType == 3){
            paytype = GPCSDKConstant.PaymentType.HUAWEI;
        }else if (paymentType == 4){
            paytype = GPCSDKConstant.PaymentType.SAMSUNG;
        }else if (paymentType == 6){
            paytype = GPCSDKConstant.PaymentType.XIAOMI;
        }

        // Samsung and Huawei always replace the shared client here. Xiaomi and Google build one
        // only when none exists, so an existing client of any store is reused for them.
        if (paytype == GPCSDKConstant.PaymentType.SAMSUNG){
            paymentClient = new SamsungPaymentClient(activity);
        }else if (paytype == GPCSDKConstant.PaymentType.HUAWEI) {
            paymentClient = new HuaweiPaymentClient(activity);
        }else if (paytype == GPCSDKConstant.PaymentType.XIAOMI) {

            if (paymentClient == null) {
                paymentClient = new XiaomiBillingPaymentClient(activity);
            }
        }else {

            if (paymentClient == null) {
                paymentClient = new GoogleBillingPaymentClient(activity);
            }
        }
    }

    /**
     * Same selection driven by the enum. Here Huawei also reuses an existing client, and only
     * SAMSUNG always replaces it. Every type other than SAMSUNG, HUAWEI or XIAOMI gets the Google
     * client.
     */
    public GPCPaymentClientProxy(Activity activity, GPCSDKConstant.PaymentType paymentType){
        LogUtils.i(TAG,"GPCPaymentClientProxy-paymentType1:"+paymentType);
        GPCBridgeWrapperManager.addUnityMainActivityLifeCycle(ACTIVITY_RESULTS);

        if (paymentType == GPCSDKConstant.PaymentType.SAMSUNG){
            paymentClient = new SamsungPaymentClient(activity);
        } else if (paymentType == GPCSDKConstant.PaymentType.HUAWEI) {

            if (paymentClient == null) {
                paymentClient = new HuaweiPaymentClient(activity);
            }
        }else if (paymentType == GPCSDKConstant.PaymentType.XIAOMI) {

            if (paymentClient == null) {
                paymentClient = new XiaomiBillingPaymentClient(activity);
            }
        }else {

            if (paymentClient == null) {
                paymentClient = new GoogleBillingPaymentClient(activity);
            }
        }
    }

    @Override
    public void init(boolean isForeground, GPCPaymentClientInitializeListener initializedListener) {
        // With no client, the initialize listener is never called, so callers waiting on it get no
        // answer.
        if (paymentClient == null) {
            return;
        }
        paymentClient.init(isForeground, initializedListener);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (paymentClient == null) {
            return false;
        }
        return paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void purchaseFlow(String sku, String purchaseFlowType, String oldSKU, String oldPurchaseToken,
                             String profileId, int updateType, String hashedProfileId,
                             String payload, String signToken, String uid, GPCPaymentClientPurchasedListener purchasedListener) {
        if (paymentClient == null) {
            // purchaseFlow is the only method that reports a missing client to its listener, using
            // code "-5". The listener must therefore be non-null here.
            purchasedListener.onPurchased(GPCWrapperException.exception("-5"), null);
            return;
        }
        paymentClient.purchaseFlow(sku, purchaseFlowType, oldSKU, oldPurchaseToken,
                profileId, updateType, hashedProfileId, payload, signToken, uid, purchasedListener);
    }

    @Override
    public void querySkuDetails(List<String> inappSkus, List<String> subsSkus, GPCPaymentClientQuerySkuDetailsResponseListener responseListener) {
        // As in init, the response listener is not called when no client exists. The same holds
        // for queryPurchases, acknowledgePurchase and consume below.
        if (paymentClient == null) {
            return;
        }
        paymentClient.querySkuDetails(inappSkus, subsSkus, responseListener);
    }

    @Override
    public void queryPurchases(GPCPaymentClientQueryPurchasesListener listener) {
        if (paymentClient == null) {
            return;
        }
        paymentClient.queryPurchases(listener);
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String purchaseFlowType, GPCPaymentClientAcknowledgePurchaseListener listener) {
        if (paymentClient == null) {
            return;
        }
        paymentClient.acknowledgePurchase(purchase, purchaseFlowType, listener);
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String purchaseFlowType, GPCPaymentClientConsumePurchaseListener listener) {
        if (paymentClient == null) {
            LogUtils.i(TAG, "paymentClient is null");
            return;
        }
        LogUtils.i(TAG, "proxy consume");
        paymentClient.consume(purchase, purchaseFlowType, listener);
    }

    @Override
    public void destroy() {
        // Clearing the static field after destroy lets the next proxy construction build a fresh
        // client for any type. Calls made in between do nothing.
        if (paymentClient != null) {
            paymentClient.destroy();
            paymentClient = null;
        }
    }

    /**
     * May return null before any proxy is built or after destroy.
     */
    public IGPCPaymentClient getPaymentClient(){
        return paymentClient;
    }

}
