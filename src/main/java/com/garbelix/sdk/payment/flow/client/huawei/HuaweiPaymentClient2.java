/*
 * Adapts the Huawei IAP client to the SDK's generic payment-client interface. init checks billing
 * support, and purchaseFlow requests a buy intent and launches its resolution activity.
 * onActivityResult then turns the returned BuyResultInfo into a callback to the listener that
 * purchaseFlow stored. Purchase and SKU queries run the in-app request first and the subscription
 * request second, adding to one shared list that is delivered once. State is shared across calls:
 * initState, purchaseState, priceType and purchasedListener, plus two concurrent maps keyed by
 * purchase token that track consume requests still in flight.
 */
package com.garbelix.sdk.payment.flow.client.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.wrapper.sdk.payment.GPCPayment;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.iap.ConsumePurchaseReq;
import com.huawei.hms.support.api.entity.iap.GetBuyIntentReq;
import com.huawei.hms.support.api.entity.iap.GetBuyIntentWithPriceReq;
import com.huawei.hms.support.api.entity.iap.GetPurchaseReq;
import com.huawei.hms.support.api.entity.iap.SkuDetail;
import com.huawei.hms.support.api.entity.iap.SkuDetailReq;
import com.huawei.hms.support.api.iap.BuyResultInfo;
import com.huawei.hms.support.api.iap.ConsumePurchaseResult;
import com.huawei.hms.support.api.iap.GetBuyIntentResult;
import com.huawei.hms.support.api.iap.GetPurchasesResult;
import com.huawei.hms.support.api.iap.IsBillingSupportedResult;
import com.huawei.hms.support.api.iap.SkuDetailResult;
import com.huawei.hms.support.api.iap.json.Iap;
import com.huawei.hms.support.api.iap.json.IapApiException;
import com.huawei.hms.support.api.iap.json.IapClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances are bound to one Activity, which is used both to create the IapClient and to launch
 * the purchase resolution screens.
 */
public class HuaweiPaymentClient2 implements IGPCPaymentClient {

    private static final String TAG = "HuaweiPaymentClient";

    /**
     * The request code of the call getBuyIntentWithPrice API.
     */
    private static final int REQUEST_CODE_BUY_INTENT_PRICE = 3001;
    /**
     * The request code of the startActivityForResult API.
     */
    private static final int REQUEST_CODE_PURCHASE = 257;
    /**
     * The request code of the startActivityForResult API.
     */
    private static final int REQUEST_CODE_PAYMENT_DATA = 3002;

    /**
     * initState moves from INIT to INITIALIZING, then to INITIALIZED or ERROR. init only rejects
     * INITIALIZING and INITIALIZED, so a client left in ERROR can call init again.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_INIT = 1;
    private static final int STATE_INITIALIZING = 2;
    private static final int STATE_INITIALIZED = 3;

    /**
     * Values for purchaseState. purchaseFlow sets PROCESS_PURCHASE before its async request, and
     * both notifyPurchased and failPurchase set it back to NO_PURCHASE.
     */
    private static final int PROCESS_PURCHASE = 4;
    private static final int NO_PURCHASE = 5;


    /**
     * Created in the constructor from the Activity and reused for every billing request.
     */
    private IapClient iapClient;

    private Activity activity;

    /**
     * Holds a purchase only while its consume request is in flight. A second consume with the same
     * token during that time returns at once and never calls its listener.
     */
    private ConcurrentHashMap<String, GPCPaymentClientPurchase> pendingPurchases;

    /**
     * Written and removed together with pendingPurchases under the same token, so a consume
     * callback always finds the listener it must call.
     */
    private ConcurrentHashMap<String, PaymentClientConsumePurchaseListener> consumeListeners;

    /**
     * Indicates the initial client state.
     */
    private int initState = STATE_INIT;
    /**
     * Indicates the purchase state.
     */
    private int purchaseState = NO_PURCHASE;
    /**
     * Overwritten with productType by each purchaseFlow, and used by onActivityResult to tag the
     * purchase it builds. Before any purchase it is "inapp".
     */
    private String priceType = "inapp";
    /**
     * Set by the latest accepted purchaseFlow and kept after completion. Result callbacks for a
     * purchase go to whichever listener is stored when they arrive.
     */
    private PaymentClientPurchasedListener purchasedListener;

    private String productId;

    /**
     * All fields the callbacks depend on are set here, so methods can run right after
     * construction. Only init updates initState, and nothing else checks it.
     */
    public HuaweiPaymentClient2(Activity activity) {
        LogUtils.i(TAG, "HUAWEI Payment");
        this.activity = activity;
        pendingPurchases = new ConcurrentHashMap<>();
        consumeListeners = new ConcurrentHashMap<>();
        iapClient = Iap.getIapClient(activity);
    }

    /**
     * 支付失败
     */
    private void failPurchase() {
        // Reports the generic "-1" error with no purchases. purchaseState is reset even when no
        // listener is set, so the next purchaseFlow is not rejected as already running.
        if (purchasedListener != null) {
            purchasedListener.onPurchased(
                    GPCException.exception("-1"),
                    null
            );
        }
        purchaseState = NO_PURCHASE;
    }

    protected void logMessage(String msg) {
        LogUtils.i(TAG, "log:" + msg);
    }

    /**
     * 初始化请求商品购买信息参数body
     *
     * @param amount 价格
     * @return 购买信息
     */
    static GetBuyIntentWithPriceReq buildBuyIntentWithPriceReq(String amount) {
        // Builds a request with fixed currency, country, payload, channel, product name and
        // priceType 0. productId comes from System.currentTimeMillis(), so calls made in different
        // milliseconds get different ids.
        GetBuyIntentWithPriceReq request = new GetBuyIntentWithPriceReq();
        // 支持的支付币种
        request.currency = "CNY";
        // 商户侧保留信息
        request.developerPayload = "test";
        // 商品价格类型
        request.priceType = 0;
        // SDK渠道
        request.sdkChannel = "1";
        // 商品名称
        request.productName = "test: product";
        // 商品总金额
        request.amount = amount;
        // 商品ID
        request.productId = String.valueOf(System.currentTimeMillis());
        request.serviceCatalog = "X6";
        // 国家码
        request.country = "CN";
        return request;
    }

    /**
     * 购买查询结果回调
     */
    private void notifyQueryPurchases(List<GPCPaymentClientPurchase> list,
                                      PaymentClientQueryPurchasesListener listener) {
        // Always reports success with noneException, even when one or both underlying queries
        // failed. In that case the list holds only what was gathered.
        if (listener != null)
            listener.onQueryPurchasesFinished(GPCException.noneException(), list);
    }

    /**
     * Wraps one purchase result into a single-element list in the shape onPurchased expects.
     */
    private List<GPCPaymentClientPurchase> buildPurchaseList(String priceType, BuyResultInfo result) {
        List<GPCPaymentClientPurchase> list = new ArrayList<>();
        list.add(new GPCPaymentClientPurchase(
                priceType,
                result
        ));
        return list;
    }

    /**
     * 解析商品购买结果
     */
    private List<GPCPaymentClientPurchase> parsePurchases(String priceType, GetPurchasesResult result) {
        List<GPCPaymentClientPurchase> list = new ArrayList<>();
        List<String> itemList = result.getItemList();
        List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
        List<String> signatureList = result.getInAppSignature();
        // A null or empty itemList gives an empty list. The data and signature lists are read by
        // the same index i, so they must be at least as long as itemList and line up with it entry
        // by entry.
        if (itemList != null && itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                BuyResultInfo info = new BuyResultInfo();
                info.setInAppPurchaseData(inAppPurchaseDataList.get(i));
                info.setInAppDataSignature(signatureList.get(i));
                list.add(new GPCPaymentClientPurchase(
                        priceType,
                        info
                ));
            }
        }
        return list;
    }

    /**
     * 解析商品详情
     */
    private List<GPCPaymentClientSkuDetails> parseSkuDetails(String priceType, SkuDetailResult result) {
        List<GPCPaymentClientSkuDetails> list = new ArrayList<>();
        List<SkuDetail> skuDetails = result.getSkuList();
        if (skuDetails != null && skuDetails.size() > 0) {
            for (SkuDetail detail : skuDetails) {
                // Each SKU is converted on its own. One that throws is logged and skipped, and the
                // rest are still returned.
                try {
                    list.add(new GPCPaymentClientSkuDetails(priceType, detail));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        return list;
    }

    /**
     * 跳转到支付界面
     */
    private void startResolution(Activity activity, Status status, int requestCode) {
        // Launches the resolution only when the status carries one. If there is none, or the send
        // fails, it is only logged and no listener is called.
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException exp) {
                logMessage(exp.getMessage());
            }
        } else {
            logMessage("intent is null");
        }
    }

    /**
     * Shared exit for the purchase result cases in onActivityResult. Like failPurchase, it clears
     * purchaseState after notifying.
     */
    private void notifyPurchased(GPCException exception, List<GPCPaymentClientPurchase> list) {
        if (purchasedListener != null) {
            purchasedListener.onPurchased(
                    exception,
                    list
            );
        }
        purchaseState = NO_PURCHASE;
    }

    /**
     * Handles a failed getBuyIntentWithPrice request.
     *
     * @param errorCode The error code.
     */
    public void handleBuyIntentError(int errorCode, Status status) {
        // Code 60055 starts the resolution under REQUEST_CODE_BUY_INTENT_PRICE. Any other code is
        // only logged.
        if (errorCode == 60055) {
            startResolution(activity, status, REQUEST_CODE_BUY_INTENT_PRICE);
        } else {
            logMessage("getBuyIntentWithPrice failed");
        }
    }

    /**
     * Requests a buy intent with a fixed test price.
     */
    public void requestBuyIntentWithPrice(Activity activity) {
        // Always asks for the fixed amount "0.02" through buildBuyIntentWithPriceReq. Failures
        // that are not IapApiException are dropped without logging.
        iapClient.getBuyIntentWithPrice(buildBuyIntentWithPriceReq("0.02"))
                .addOnSuccessListener(new OnSuccessListener<GetBuyIntentResult>() {
                    @Override
                    public void onSuccess(GetBuyIntentResult result) {
                        handleBuyIntentResult(result, activity);
                        logMessage("getBuyIntentWithPrice success");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exp) {
                        if (exp instanceof IapApiException) {
                            IapApiException apiException = (IapApiException) exp;
                            handleBuyIntentError(apiException.getStatusCode(), apiException.getStatus());
                        }
                    }
                });
    }

    /**
     * 定义成功支付结果返回的的方法
     */
    public void handleBuyIntentResult(GetBuyIntentResult result, Activity activity) {
        // A null result stops early. Otherwise a resolution is started only when the status has
        // one and both payment data and signature are non-null.
        if (result == null) {
            logMessage("dealSuccess, result is null");
            return;
        }
        Status status = result.getStatus();
        if (status.getResolution() == null) {
            logMessage("intent is null");
        } else {
            logMessage("paymentData" + result.getPaymentData());
            logMessage("paymentSignature" + result.getPaymentSignature());
            if (result.getPaymentSignature() == null || result.getPaymentData() == null) {
                return;
            }
            startResolution(activity, status, REQUEST_CODE_PAYMENT_DATA);
        }
    }

    /**
     * 请求wrapper
     */
    public void queryPurchasesRaw(String type, OnSuccessListener<GetPurchasesResult> success, OnFailureListener failure) {
        GetPurchaseReq req = new GetPurchaseReq();
        // "inapp" maps to 0, and any other value, including "subs" or null, maps to 2.
        req.priceType = TextUtils.equals(type, "inapp") ? 0 : 2;
        iapClient.getPurchases(req)
                .addOnSuccessListener(success)
                .addOnFailureListener(failure);
    }

    /**
     * 请求wrapper
     */
    public void querySkuDetailsRaw(String type, ArrayList<String> skuList, OnSuccessListener<SkuDetailResult> success, OnFailureListener failure) {
        // Same type mapping as queryPurchasesRaw. The success and failure listeners are attached
        // directly to the returned task.
        SkuDetailReq request = new SkuDetailReq();
        // inapp 使用 0，其他使用 2
        request.priceType = TextUtils.equals(type, "inapp") ? 0 : 2;
        request.skuIds = skuList;
        iapClient.getSkuDetail(request)
                .addOnSuccessListener(success)
                .addOnFailureListener(failure);
    }

    /**
     * Second stage of querySkuDetails. Success and failure both end in notifySkuDetails, so the
     * caller's listener fires once with the in-app results plus any subscription results.
     */
    public void querySubsSkuDetails(ArrayList<String> skuList, final List<GPCPaymentClientSkuDetails> skuDetailsList, final PaymentClientQuerySkuDetailsResponseListener listener) {
        querySkuDetailsRaw("subs", skuList,
                new OnSuccessListener<SkuDetailResult>() {
                    @Override
                    public void onSuccess(SkuDetailResult result) {
                        skuDetailsList.addAll(parseSkuDetails("subs", result));
                        notifySkuDetails(skuDetailsList, listener);
                    }
                },
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        notifySkuDetails(skuDetailsList, listener);
                    }
                });
    }

    /**
     * Second stage of queryPurchases. It mirrors querySubsSkuDetails: on failure the list from the
     * in-app stage is still delivered, through notifyQueryPurchases.
     */
    public void querySubsPurchases(final List<GPCPaymentClientPurchase> purchaseList, final PaymentClientQueryPurchasesListener listener) {
        queryPurchasesRaw("subs",
                new OnSuccessListener<GetPurchasesResult>() {
                    @Override
                    public void onSuccess(GetPurchasesResult result) {
                        purchaseList.addAll(
                                parsePurchases(
                                        "subs",
                                        result
                                )
                        );
                        notifyQueryPurchases(purchaseList, listener);
                    }
                },
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        notifyQueryPurchases(purchaseList, listener);
                    }
                }
        );
    }

    /**
     * 商品详情 callback
     *
     * @param skuDetailsList 商品详情列表
     * @param listener       调用方提供
     */
    private void notifySkuDetails(List<GPCPaymentClientSkuDetails> skuDetailsList,
                                  PaymentClientQuerySkuDetailsResponseListener listener) {
        // Always sends noneException, so a caller cannot tell a failed query from one that
        // returned nothing.
        if (listener != null)
            listener.onSkuDetailsResponse(
                    GPCException.noneException(),
                    skuDetailsList
            );
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String token, final PaymentClientAcknowledgePurchaseListener listener) {
        // Completes at once with success and sends no request to the IAP service. listener is
        // called without a null check, so it must be non-null.
        listener.onAcknowledgeFinished(
                GPCException.noneException()
        );
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String token, final PaymentClientConsumePurchaseListener listener) {
        final String purchaseToken = purchase.getToken();
        // Uses the token as the de-duplication key. A repeat call for a token already in flight
        // returns without a callback.
        if (pendingPurchases.containsKey(purchaseToken)) {
            return;
        }
        // Both maps are filled before the request starts, so the async callbacks can always remove
        // the entries they need.
        pendingPurchases.put(purchaseToken, purchase);
        consumeListeners.put(purchaseToken, listener);

        ConsumePurchaseReq consumePurchaseReq = new ConsumePurchaseReq();
        consumePurchaseReq.purchaseToken = purchase.getToken();
        iapClient.consumePurchase(consumePurchaseReq)
                .addOnSuccessListener(new OnSuccessListener<ConsumePurchaseResult>() {
                    @Override
                    public void onSuccess(ConsumePurchaseResult result) {
                        // The pending entry is removed before the listener runs, so the listener
                        // can consume the same token again without being treated as a duplicate.
                        pendingPurchases.remove(purchaseToken);
                        consumeListeners.remove(purchaseToken).onConsumeFinished(GPCException.noneException(), purchase);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        pendingPurchases.remove(purchaseToken);
                        // Any failure is reported as "-1" with the original purchase. Both map
                        // entries are cleared, just as on success.
                        consumeListeners.remove(purchaseToken).onConsumeFinished(GPCException.exception("-1"), purchase);
                    }
                });
    }

    /**
     * Releases nothing. The IapClient, the Activity reference and the listeners stay held.
     */
    @Override
    public void destroy() {
    }

    /**
     * @param initializeListener 初始化状态回调
     */
    @Override
    public void init(final PaymentClientInitializeListener initializeListener) {
        // The client is already initializing or running which should not happen.
        if (initState == STATE_INITIALIZING || initState == STATE_INITIALIZED) {
            // A second call while initializing or initialized is only logged, and the new listener
            // never hears back.
            LogUtils.w(TAG, "Developer Error!");
            return;
        }
        // Set before the async call so a repeat init made while the request is in flight is
        // rejected.
        initState = STATE_INITIALIZING;
        iapClient.isBillingSupported()
                .addOnSuccessListener(new OnSuccessListener<IsBillingSupportedResult>() {
                    @Override
                    public void onSuccess(IsBillingSupportedResult result) {
                        // Any successful isBillingSupported response counts as initialized. The
                        // result object itself is not inspected.
                        initState = STATE_INITIALIZED;
                        notifyInitialized(initializeListener, GPCException.noneException());
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Status 60050 maps to "120311" and 60054 maps to "120312". Any other status, and
                // any exception that is not IapApiException, maps to "120303".
                String code;
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    if (status.getStatusCode() == 60050) {
                        code = "120311";
                    } else if (status.getStatusCode() == 60054) {
                        code = "120312";
                    } else {
                        code = "120303";
                    }
                } else {
                    code = "120303";
                }
                // Setting ERROR instead of staying INITIALIZING lets a later init try again.
                initState = STATE_ERROR;
                notifyInitialized(
                        initializeListener,
                        GPCExceptionUtils.instantiatedException(
                                code,
                                "10",
                                GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()
                        )
                );
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle result in the PaymentClient
        if (requestCode == REQUEST_CODE_PURCHASE && data != null) {
            // Only REQUEST_CODE_PURCHASE with non-null data is processed. Other request codes, or
            // missing data, leave purchaseState and the listener untouched.
            BuyResultInfo result = iapClient.getBuyResultInfoFromIntent(data);
             // Return code 0 is success, and the purchase is tagged with the priceType from the
             // last purchaseFlow. Codes other than 0, 60000 and 60051 go to failPurchase and its
             // "-1".
             if (result.getReturnCode() == 60000) {
                // purchase cancel!
                 notifyPurchased(GPCException.exception("-3"), null);
            } else if (result.getReturnCode() == 60051) {
                // The product has been purchased.
                notifyPurchased(GPCException.exception("-2"), null);
            } else if (result.getReturnCode() == 0) {
                LogUtils.d(TAG, "Purchase successful try to post to igg");
                 notifyPurchased(GPCException.noneException(), buildPurchaseList(priceType, result));
             } else {
                 failPurchase();
             }
         }
        // Returns true for every request code, whether or not it was handled here.
        return true;
    }

    private void notifyInitialized(PaymentClientInitializeListener initializeListener, GPCException exception) {
        if (initializeListener != null) {
            initializeListener.onInitialized(exception);
        }
    }

    @Override
    public void purchaseFlow(String productId, String productType, String productName, String orderId, PaymentClientPurchasedListener listener) {
        // A call made while a purchase is running gets "-2" on its own listener. The stored
        // listener, priceType and state of the running purchase are left unchanged.
        if (purchaseState == PROCESS_PURCHASE) {
            listener.onPurchased(GPCException.exception("-2"), null);
            return;
        }
        // Every field is set before the async request, because the callbacks and onActivityResult
        // read them later.
        purchaseState = PROCESS_PURCHASE;
        priceType = productType;
        purchasedListener = listener;
        this.productId = productId;
        GetBuyIntentReq req = new GetBuyIntentReq();
        req.productId = productId;
        // The product type goes through HuaweiPaymentHelper.getPriceType to get the numeric
        // priceType the request needs.
        req.priceType = HuaweiPaymentHelper.getPriceType(productType);
        LogUtils.i(TAG, "productId:"+productId);
        LogUtils.i(TAG, "priceType:"+HuaweiPaymentHelper.getPriceType(productType));
        LogUtils.i(TAG, "developerPayload:"+orderId);
        iapClient.getBuyIntent(req)
                 .addOnSuccessListener(new OnSuccessListener<GetBuyIntentResult>() {
                     @Override
                     public void onSuccess(GetBuyIntentResult result) {
                         // On success the purchase stays in progress until onActivityResult runs.
                         // If the status has no resolution, or launching it throws, the purchase
                         // ends through failPurchase.
                         Status status = result.getStatus();
                         if (status.hasResolution()) {
                             try {
                                 status.startResolutionForResult(
                                         activity, REQUEST_CODE_PURCHASE);
                                 return;
                            } catch (IntentSender.SendIntentException exp) {
                                LogUtils.e(TAG, "", exp);
                            }
                        }
                        failPurchase();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                     @Override
                     public void onFailure(Exception e) {
                         // A request failure of any type ends the purchase with the generic "-1"
                         // error through failPurchase.
                         LogUtils.e(TAG, "", e);
                         failPurchase();
                     }
                 });
    }

    @Override
    public void queryPurchases(final PaymentClientQueryPurchasesListener listener) {
        // The list is shared by the in-app and subscription stages. The subscription query runs
        // whether or not the in-app query succeeds.
        final List<GPCPaymentClientPurchase> list = new ArrayList<>();
        queryPurchasesRaw("inapp",
                new OnSuccessListener<GetPurchasesResult>() {
                    @Override
                    public void onSuccess(GetPurchasesResult result) {
                        list.addAll(parsePurchases("inapp", result));
                        querySubsPurchases(list, listener);
                    }
                },
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        querySubsPurchases(list, listener);
                    }
                }
        );
    }

    @Override
    public void querySkuDetails(List<String> inAppSkuIds, List<String> subsSkuIds, final PaymentClientQuerySkuDetailsResponseListener listener) {
        final List<GPCPaymentClientSkuDetails> skuDetailsList = new ArrayList<>();
        // Both id lists are cast to ArrayList, so callers must pass ArrayList instances or a
        // ClassCastException is thrown. The subscription cast happens inside the callback.
        querySkuDetailsRaw("inapp", (ArrayList<String>) inAppSkuIds,
                new OnSuccessListener<SkuDetailResult>() {
                    @Override
                    public void onSuccess(SkuDetailResult result) {
                        skuDetailsList.addAll(parseSkuDetails("inapp", result));
                        querySubsSkuDetails((ArrayList<String>) subsSkuIds, skuDetailsList, listener);
                    }
                },
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        querySubsSkuDetails((ArrayList<String>) subsSkuIds, skuDetailsList, listener);
                    }
                });
    }
}
