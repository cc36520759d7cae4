/*
 * Wraps the HMS In-App Purchases client behind the IGPCPaymentClient interface. init checks that
 * the purchase environment is ready. querySkuDetails and queryPurchases each run an in-app request
 * and then a subscription request, and merge the results. purchaseFlow opens the pay screen, and
 * consume spends a purchase token. Every call is an asynchronous HMS Task, and its success and
 * failure listeners turn return codes and exceptions into GPCWrapperException values for the
 * caller's listener. The initState and purchaseState fields gate the flow, and screens started for
 * login, agreement or payment report back through onActivityResult, which the host activity has to
 * forward.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.error.utils.GPCWrapperExceptionUtils;
import com.garbelix.wrapper.sdk.payment.GPCPayment;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.wrapper.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One instance is bound to one Activity. That activity owns the IapClient and launches every
 * resolution screen, so it must forward its results to onActivityResult.
 */
public class HuaweiPaymentClient implements IGPCPaymentClient {

    //Wrapper内部的错误码
    protected static final int ERROR_CODE_UNKNOWN = 999999;
    /**
     * Sent by querySkuDetails, as its error string, when initState is not 3.
     */
    protected static final int ERROR_CODE_UNINITED = 999997;
    protected static final int ERROR_CODE_INIT = 999998;

    private static final String TAG = "HuaweiPaymentClient";
    /**
     * Compared with each result's getReturnCode and with the return code read from a screen's
     * result intent.
     */
    private static final int SUCCESS = 0;
    /**
     * These request codes are mutable statics, and onActivityResult compares against them rather
     * than the HUAWEI_PAY_ constants, so reassigning one reroutes which branch a result takes.
     */
    public static int REQ_CODE_LOGIN = 19006;
    public static int REQ_CODE_BUY = 19005;
    /**
     * purchaseFlow opens the pay screen with this code, not REQ_CODE_BUY, and onActivityResult
     * parses a purchase only for this code.
     */
    private static final int REQ_ACTIVITY_CODE_BUY = 257;
    public static int REQ_CODE_BUYWITHPRICE_CONTINUE = 19008;
    public static int REQ_CODE_LOGIN_FOR_INIT = 19007;
    public static int REQ_CODE_BUYWITHPRICE_CONTINUE_FOR_INIT = 19009;
    /**
     * Same values as the mutable codes above, but the routing in this class reads only the mutable
     * ones.
     */
    public static final int HUAWEI_PAY_REQ_CODE_LOGIN = 19006;
    public static final int HUAWEI_PAY_REQ_CODE_BUY = 19005;
    public static final int HUAWEI_PAY_REQ_CODE_LOGIN_FOR_INIT = 19007;
    public static final int HUAWEI_PAY_REQ_CODE_BUYWITHPRICE_CONTINUE = 19008;
    public static final int HUAWEI_PAY_REQ_CODE_BUYWITHPRICE_CONTINUE_FOR_INIT = 19009;
    /**
     * init's failure handler reads this static, not its toLogin argument, to decide whether to
     * open a login or agreement screen. It starts as false, so nothing opens unless it is set.
     */
    public static boolean sInitToLogin;

    /**
     * Written only by init's failure handler, and static, so it holds the most recent failure
     * across all instances.
     */
    public static IapApiException sInitIapApiException;
    public static Status sInitStatus;

    public static boolean sAllowIsAvailable = true;

    //内购
    private String currentSku;
    /**
     * Set when the pay screen launches, and used by onActivityResult when the result's sku is not
     * in skuIdToPurchasedInfo.
     */
    protected PurchasedInfo lastPurchasedInfo;
    /**
     * Replaced by each purchaseFlow call, and receives every purchase outcome through
     * onPurchasesUpdated or onPurchasesFail.
     */
    private GPCPaymentClientPurchasedListener currentPaymentClientPurchasedListener;
    private Activity activity;
    private IapClient client;

    private String purchaseFlowType = "inapp";
    private ConcurrentHashMap<String, GPCPaymentClientPurchase> consumePurchases;
    private ConcurrentHashMap<String, GPCPaymentClientConsumePurchaseListener> consumePurchaseListeners;
    /**
     * Kept by each init call so the FOR_INIT branches of onActivityResult can report to it after a
     * resolution screen closes.
     */
    protected GPCPaymentClientInitializeListener initListener;

    //1:未初始化； 2:初始化中 ； 3：初始化完成 ；-1:初始化失败。
    private int initState = 1;

    //4:支付中； 5:未知。
    private int purchaseState = 5;

    /**
     * The IapClient is created once for this activity and reused by every request except the parse
     * in onActivityResult.
     */
    public HuaweiPaymentClient(Activity activity) {
        this.activity = activity;
        consumePurchases = new ConcurrentHashMap<>();
        consumePurchaseListeners = new ConcurrentHashMap<>();
        client = Iap.getIapClient(activity);
    }

    protected void showLog(String msg) {
        LogUtils.i(TAG, "log:" + msg);
    }

    /**
     * Uses the activity given to the constructor.
     */
    public boolean startResolutionForResult(Status status, int requestCode) {
        return startResolutionForResult(activity, status, requestCode);
    }

    /**
     * Returns true only when the status carries a resolution and launching it threw nothing.
     * Callers read true as "the outcome will arrive in onActivityResult under requestCode" and
     * false as "report the failure now". A launch exception is logged and becomes false.
     */
    public boolean startResolutionForResult(Activity activity, Status status, int requestCode) {
        if (status == null) {
            Log.e(TAG, "status is null");
            return false;
        }

        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, requestCode);
                return true;
            } catch (Exception exp) {
                LogUtils.e(TAG, "startResolutionForResult error", exp);
                return false;
            }
        } else {
            LogUtils.e(TAG, "startResolutionForResult intent is null");
            return false;
        }
    }

    @Override
    public void init(final boolean toLogin, final GPCPaymentClientInitializeListener listener) {
        initListener = listener;

        // State 2 counts as ready as well, so a second init while the first check is pending gets
        // an immediate success, even though that check may still fail. State 1 or -1 starts a
        // fresh check.
        if (initState == 3 || initState == 2) {
            LogUtils.w(TAG, "Developer Error!");
            onInitialized(listener, GPCWrapperException.noneException());
            return;
        }

        // Set before the asynchronous call so that another init during the check takes the branch
        // above.
        initState = 2;

        Task<IsEnvReadyResult> task = client.isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                // Reaching 3 is what lets querySkuDetails run.
                initState = 3;

                LogUtils.i(TAG, "onSuccess!");
                onInitialized(listener, GPCWrapperException.noneException());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.w(TAG, "OnFailure!");
                // Default error code for failures not matched below, and for the case where no
                // resolution screen could be launched.
                String code = "120303";

                if (e instanceof IapApiException) {
                    IapApiException iapApiException = (IapApiException) e;
                    sInitIapApiException = iapApiException;
                    sInitStatus = iapApiException.getStatus();
                    // exceptionHandle's log text names 60050 as not logged in. With sInitToLogin
                    // set, a login screen opens and init's outcome waits for onActivityResult
                    // under REQ_CODE_LOGIN_FOR_INIT, with initState left at 2.
                    if (sInitStatus.getStatusCode() == 60050) {
                        code = "120311";
                        // If sInitToLogin is false or the launch fails, control falls through and
                        // reports 120311.
                        if (sInitToLogin) {
                            boolean ret = startResolutionForResult(iapApiException.getStatus(), REQ_CODE_LOGIN_FOR_INIT);
                            if (ret) {
                                return;
                            }
                        }
                    } else if (sInitStatus.getStatusCode() == 60055) {
                        code = "120313";
                        if (sInitToLogin) {
                            boolean ret = startResolutionForResult(iapApiException.getStatus(), REQ_CODE_BUYWITHPRICE_CONTINUE_FOR_INIT);
                            if (ret) {
                                return;
                            }
                        }
                    } else if (sInitStatus.getStatusCode() == 60054) {
                        code = "120312";
                    }
                } else if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    int statusCode = apiException.getStatusCode();
                    String statusMessage = apiException.getStatusMessage();
                    // Built from the code alone, so this Status carries no resolution.
                    sInitStatus = new Status(statusCode);

                    initState = -1;
                    // The raw status code becomes the error code, and the status message becomes
                    // the suggestion. For example, status 123 is reported as "123". No
                    // failure-type ordinal is passed here, unlike below.
                    onInitialized(listener, GPCWrapperExceptionUtils
                            .instantiatedGPCException("" + statusCode, "10")
                            .suggestion(statusMessage)
                    );
                    return;
                }

                // Plain exceptions and unmatched IAP statuses end here, reporting code with the
                // IAB_SETUP failure type.
                initState = -1;
                onInitialized(listener, GPCWrapperExceptionUtils
                        .instantiatedGPCException(code, "10", GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal())
                );
            }
        });
    }

    public int exceptionHandle(Exception e, boolean isNeedResolve) {
        return exceptionHandle(activity, e, isNeedResolve);
    }

    /**
     * Logs a description for known IAP status codes and returns the code itself, which callers
     * turn into a string error code. An ApiException returns its own code, and any other exception
     * returns 999999. With isNeedResolve true, 60050 and 60055 also open the login or agreement
     * screen, and the launch result is ignored. Every caller in this class passes false.
     */
    public int exceptionHandle(Activity activity, Exception e, boolean isNeedResolve) {
        if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            LogUtils.e(TAG, " exceptionHandle returnCode: " + iapApiException.getStatusCode());
            switch (iapApiException.getStatusCode()) {
                case -1:
                    LogUtils.e(TAG, "ORDER_STATE_FAILED!");
                    break;
                case 60052:
                    LogUtils.e(TAG, "Product not owned error!");
                    break;
                case 60051:
                    LogUtils.e(TAG, "Product already owned error!");
                    break;
                case 60053:
                    LogUtils.e(TAG, "Product consumed error!");
                    break;
                case 60054:
                    LogUtils.e(TAG, "Order account area not supported error!");
                    break;
                case 60001:
                    LogUtils.e(TAG, "Order state param error!");
                    break;
                case 60020:
                    LogUtils.e(TAG, "Order vr uninstall error!");
                    break;
                case 60000:
                    LogUtils.e(TAG, "Order has been canceled!");
                    break;
                case 60005:
                    LogUtils.e(TAG, "Order state net error!");
                    break;
                case 1:
                    LogUtils.e(TAG, "ORDER_STATE_DEFAULT_CODE!");
                    break;
                case 60050:
                    LogUtils.e(TAG, "ORDER_HWID_NOT_LOGIN!");
                    if (isNeedResolve) {
                        startResolutionForResult(activity, iapApiException.getStatus(), REQ_CODE_LOGIN);
                    }
                    break;
                case 60055:
                    LogUtils.e(TAG, "ORDER_NOT_ACCEPT_AGREEMENT!");
                    if (isNeedResolve) {
                        startResolutionForResult(
                                activity,
                                iapApiException.getStatus(), REQ_CODE_BUYWITHPRICE_CONTINUE);
                    }
                    break;

                default:
                    LogUtils.e(TAG, "Order unknown error!");
                    break;
            }
            // Returned whichever case matched, including the default.
            return iapApiException.getStatusCode();
        } else if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            LogUtils.e(TAG, "", e);
            return apiException.getStatusCode();
        } else {
            LogUtils.e(TAG, "Unknown error!", e);
            return ERROR_CODE_UNKNOWN;
        }
    }

    /**
     * 订阅、购买结果
     */
    private void onPurchasesUpdated(GPCWrapperException exception, List<GPCPaymentClientPurchase> purchases) {
        GPCPaymentClientPurchasedListener listener = currentPaymentClientPurchasedListener;
        if (listener != null) {
            listener.onPurchased(exception, purchases);
        }
        // The reset happens after the callback, so a purchaseFlow started inside onPurchased still
        // sees state 4 and is refused with -2.
        purchaseState = 5;
    }

    /**
     * Wraps errCode in an exception, sends null purchases, and frees purchaseState like
     * onPurchasesUpdated.
     */
    private void onPurchasesFail(String errCode) {
        GPCPaymentClientPurchasedListener listener = currentPaymentClientPurchasedListener;
        if (listener != null) {
            listener.onPurchased(GPCWrapperException.exception(errCode), null);
        }
        purchaseState = 5;
    }

    private void onInitialized(GPCPaymentClientInitializeListener listener, GPCWrapperException exception) {
        if (listener != null) {
            listener.onInitialized(exception);
        }
    }

    /**
     * Reports no error whatever the two sub-queries returned, passing the merged list.
     */
    private void onQueryPurchasesFinishedResult(List<GPCPaymentClientPurchase> apiPurchases, GPCPaymentClientQueryPurchasesListener listener) {
        if (listener != null) {
            listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), apiPurchases);
        }
    }

    /**
     * Needs initState 3, otherwise the listener gets ERROR_CODE_UNINITED at once. The in-app query
     * runs first, and the subscription query starts from its callback, so both append to one list
     * in that order. Any items at all mean success even if one side failed. An empty result
     * reports the first query's error if it had one, otherwise the second's.
     */
    @Override
    public void querySkuDetails(List<String> apiInApps, List<String> apiSubs, GPCPaymentClientQuerySkuDetailsResponseListener listener) {
        LogUtils.d(TAG, "querySkuDetails");

        if (3 != initState) {
            LogUtils.w(TAG, "not ready.initState:" + initState);
            listener.onSkuDetailsResponse(GPCWrapperException.exception("" + ERROR_CODE_UNINITED), null);
            return;
        }

        List<GPCPaymentClientSkuDetails> paymentClientSkuDetailsList = new ArrayList<>();
        querySkuDetails(0, apiInApps, new GPCPaymentClientQuerySkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(GPCWrapperException ex, List<GPCPaymentClientSkuDetails> skuDetailsList) {
                if (skuDetailsList != null) {
                    paymentClientSkuDetailsList.addAll(skuDetailsList);
                }

                querySkuDetails(2, apiSubs, new GPCPaymentClientQuerySkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(GPCWrapperException ex2, List<GPCPaymentClientSkuDetails> skuDetailsList2) {
                        if (skuDetailsList2 != null) {
                            paymentClientSkuDetailsList.addAll(skuDetailsList2);
                        }

                        // For example, 3 in-app products plus a failed subscription query with
                        // 60001 gives the listener 3 items and no error.
                        if (paymentClientSkuDetailsList.size() > 0) {
                            listener.onSkuDetailsResponse(GPCWrapperException.noneException(), paymentClientSkuDetailsList);
                        } else {
                            // When both came back empty, the in-app error wins. If neither failed,
                            // ex2 is a no-error value and the list is null.
                            if (ex.isOccurred()) {
                                listener.onSkuDetailsResponse(ex, null);
                            } else {
                                listener.onSkuDetailsResponse(ex2, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Converts one ProductInfoResult into wrapper SKU details. A null result or a null product
     * list gives no error and a null list. A nonzero return code gives that code as the error.
     */
    private void querySkuDetails(int priceType, List<String> apiSkuItemIds, GPCPaymentClientQuerySkuDetailsResponseListener listener) {
        querySkuDetails(priceType, apiSkuItemIds, new IapApiCallback<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                if (result == null) {
                    LogUtils.w(TAG, "querySkuDetails onSuccess, but result is null!");
                    listener.onSkuDetailsResponse(GPCWrapperException.noneException(), null);
                    return;
                }

                if (result.getReturnCode() != SUCCESS) {
                    LogUtils.e(TAG, "querySkuDetails error:" + result.getReturnCode() + ",msg:" + result.getErrMsg());
                    listener.onSkuDetailsResponse(GPCWrapperException.exception("" + result.getReturnCode()), null);
                    return;
                }

                if (result.getProductInfoList() == null) {
                    LogUtils.w(TAG, "querySkuDetails onSuccess, but getProductInfoList is null!");
                    listener.onSkuDetailsResponse(GPCWrapperException.noneException(), null);
                    return;
                }
                List<ProductInfo> productInfoList = result.getProductInfoList();
                Iterator<ProductInfo> iterator = productInfoList.iterator();
                List<GPCPaymentClientSkuDetails> paymentClientSkuDetailsList = new ArrayList<>();
                while (iterator.hasNext()) {
                    ProductInfo productInfo = iterator.next();

                    //0:内购； 2:订阅。
                    String type = "inapp";
                    // Price type 0 becomes "inapp" and 2 becomes "subs". Any other value is logged
                    // and keeps "inapp".
                    if (0 == priceType) {
                        type = "inapp";
                    } else if (2 == priceType) {
                        type = "subs";
                    } else {
                        LogUtils.e(TAG, "Error Type:" + priceType);
                    }

                    GPCPaymentClientSkuDetails paymentClientSkuDetails = createSkuDetails(type, productInfo);

                    paymentClientSkuDetailsList.add(paymentClientSkuDetails);
                }

                listener.onSkuDetailsResponse(GPCWrapperException.noneException(), paymentClientSkuDetailsList);
            }

            @Override
            public void onFail(Exception e) {
                // Failures become the status code from exceptionHandle, with no resolution screen.
                int ret = exceptionHandle(e, false);
                listener.onSkuDetailsResponse(GPCWrapperException.exception("" + ret), null);
            }
        });
    }

    /**
     * Builds the request and hands the Task's result or exception straight to the callback. The
     * callback is a raw type, so onSuccess receives the ProductInfoResult as an Object.
     */
    protected void querySkuDetails(int priceType, List<String> apiSkuItemIds, final IapApiCallback callback) {
        ProductInfoReq req = createProductInfoReq(priceType, apiSkuItemIds);
        Task<ProductInfoResult> task = client.obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // Obtain the execution result.
                LogUtils.i(TAG, "obtainProductInfo, success");
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG, "obtainProductInfo, fail");
                callback.onFail(e);
            }
        });
    }


    /**
     * Queries in-app purchases and then subscriptions, collecting both into one list. Errors from
     * either query are dropped, so the listener always gets no error and a list that is never
     * null, though it may be empty.
     */
    @Override
    public void queryPurchases(final GPCPaymentClientQueryPurchasesListener listener) {
        final List<GPCPaymentClientPurchase> paymentClientPurchaseList = new ArrayList<>();
        queryPurchases(0, new GPCPaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCWrapperException ex, List<GPCPaymentClientPurchase> newPurchases) {
                if (newPurchases != null) {
                    paymentClientPurchaseList.addAll(newPurchases);
                }
                querySubsPurchases(paymentClientPurchaseList, listener);
            }
        });
    }

    /**
     * Appends subscription purchases to the caller's list in place, then reports that same list.
     */
    public void querySubsPurchases(List<GPCPaymentClientPurchase> paymentClientPurchaseList, GPCPaymentClientQueryPurchasesListener listener) {
        queryPurchases(2, new GPCPaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCWrapperException ex, List<GPCPaymentClientPurchase> newPurchases) {
                if (newPurchases != null) {
                    paymentClientPurchaseList.addAll(newPurchases);
                }
                onQueryPurchasesFinishedResult(paymentClientPurchaseList, listener);
            }
        });
    }

    /**
     * Collects all purchases of one price type, following continuation tokens page by page into a
     * single list. The same failure listener serves every page, so a failure on a later page
     * reports an error with null and discards the pages already gathered.
     */
    protected void queryPurchases(int priceType, final GPCPaymentClientQueryPurchasesListener listener) {
        final List<GPCPaymentClientPurchase> paymentClientPurchaseList = new ArrayList<>();
        final OnFailureListener onFailureListener = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int ret = exceptionHandle(e, false);
                listener.onQueryPurchasesFinished(GPCWrapperException.exception("" + ret), null);
            }
        };

        // The first page is requested with a null continuation token.
        queryPurchases(priceType, null, new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult ownedPurchasesResult) {
                if (ownedPurchasesResult == null) {
                    LogUtils.w(TAG, "queryPurchases onSuccess, but result is null!");
                    listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), null);
                    return;
                }

                if (ownedPurchasesResult.getReturnCode() != SUCCESS) {
                    LogUtils.e(TAG, "queryPurchases error:" + ownedPurchasesResult.getReturnCode() + ",msg:" + ownedPurchasesResult.getErrMsg());
                    listener.onQueryPurchasesFinished(GPCWrapperException.exception("" + ownedPurchasesResult.getReturnCode()), null);
                    return;
                }

                // If either the data list or the signature list is missing, the query reports no
                // error and a null list.
                if (ownedPurchasesResult.getInAppPurchaseDataList() == null ||
                        ownedPurchasesResult.getInAppSignature() == null) {
                    LogUtils.w(TAG, "queryPurchases onSuccess, but getInAppPurchaseDataList is null!");
                    listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), null);
                    return;
                }

                List<String> inAppPurchaseDataList = ownedPurchasesResult.getInAppPurchaseDataList();
                List<String> inAppSignatureList = ownedPurchasesResult.getInAppSignature();
                List<String> itemList = ownedPurchasesResult.getItemList();
                // The data, signature and item lists are read in parallel by index, so entry i of
                // each must describe the same purchase and the other two lists need at least as
                // many entries.
                for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                    String inAppPurchaseData = inAppPurchaseDataList.get(i);
                    String inAppSignature = inAppSignatureList.get(i);
                    String itemId = itemList.get(i);
                    LogUtils.i(TAG, "Purchases itemId:" + itemId);

                    String type = "inapp";
                    if (0 == priceType) {
                        type = "inapp";
                    } else if (2 == priceType) {
                        type = "subs";
                    } else {
                        LogUtils.e(TAG, "Error Type:" + priceType);
                    }

                    // createPurchase parses the JSON purchase data into the wrapper fields.
                    GPCPaymentClientPurchase paymentClientPurchase = createPurchase(type, inAppPurchaseData, inAppSignature);
                    paymentClientPurchaseList.add(paymentClientPurchase);
                }

                // Passing this re-registers the same success listener, so each page appends to the
                // same list. Only the page without a token reports to the listener.
                if (!TextUtils.isEmpty(ownedPurchasesResult.getContinuationToken())) {
                    LogUtils.d(TAG, "queryPurchases ContinuationToken is not null!");
                    // Each later page asks for the same price type as the first.
                    queryPurchases(priceType, ownedPurchasesResult.getContinuationToken(), this, onFailureListener);
                } else {
                    LogUtils.d(TAG, "queryPurchases finish!");
                    listener.onQueryPurchasesFinished(GPCWrapperException.noneException(), paymentClientPurchaseList);
                }
            }
        }, onFailureListener);
    }

    /**
     * Requests one page of owned purchases and wires the Task to the given listeners. A null token
     * asks for the first page.
     */
    public void queryPurchases(int priceType, String continuationToken, OnSuccessListener<OwnedPurchasesResult> onSuccessListener, OnFailureListener onFailureListener) {
        OwnedPurchasesReq req = createOwnedPurchasesReq(priceType, continuationToken);

        Task<OwnedPurchasesResult> task = client.obtainOwnedPurchases(req);
        task.addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }


    /**
     * 启动一轮支付、订阅流程
     */
    @Override
    public void purchaseFlow(String sku, String purchaseFlowType,
                             String oldSKU, String oldPurchaseToken,
                             String profileId, int updateType,
                             String hashedProfileId, String payload,
                             String signToken, String uid,
                             GPCPaymentClientPurchasedListener listener) {
        // Only one purchase may be in flight. While purchaseState is 4, a new call fails at once
        // with -2 and the earlier listener stays current.
        if (purchaseState == 4) {
            listener.onPurchased(GPCWrapperException.exception("-2"), null);
            return;
        }

        // Set before any asynchronous work. Only onPurchasesUpdated and onPurchasesFail set it
        // back, so the host must forward the screen's result for later purchases to be accepted.
        purchaseState = 4;

        this.purchaseFlowType = purchaseFlowType;
        this.currentPaymentClientPurchasedListener = listener;
        currentSku = sku;
        LogUtils.i(TAG, "purchaseFlow:" + sku);


        //设置购买类型。0:内购； 2:订阅。
        int priceType = 0;
        // Any purchaseFlowType other than "inapp" or "subs" is logged and leaves priceType 0, so
        // the request goes out as in-app.
        if ("inapp".equals(purchaseFlowType)) {
            priceType = 0;
        } else if ("subs".equals(purchaseFlowType)) {
            priceType = 2;
        } else {
            LogUtils.e(TAG, "Error purchaseFlowType:" + purchaseFlowType);
        }

        LogUtils.i(TAG, "productId:" + sku);
        LogUtils.i(TAG, "priceType:" + HuaweiPaymentHelper.purchaseFlowTypeToHuaweiPriceType(purchaseFlowType));
        LogUtils.i(TAG, "developerPayload:" + signToken);
        // signToken travels as the developer payload and comes back in the purchase JSON, where
        // createPurchase reads it as developerPayload.
        PurchaseIntentReq req = createPurchaseIntentReq(priceType, sku, signToken);

        Task<PurchaseIntentResult> task = client.createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // Obtain the payment result.
                LogUtils.i(TAG, "createPurchaseIntent, success");
                // A missing result or status gives no usable outcome, so the purchase fails with
                // -1.
                if (result == null) {
                    LogUtils.e(TAG, "result is null");
                    onPurchasesFail("-1");
                    return;
                }

                Status status = result.getStatus();
                if (status == null) {
                    LogUtils.e(TAG, "status is null");
                    onPurchasesFail("-1");
                    return;
                }

                // A nonzero return code fails the purchase with that code as a string.
                if (result.getReturnCode() != SUCCESS) {
                    LogUtils.e(TAG, "purchaseFlow error:" + result.getReturnCode() + ",msg:" + result.getErrMsg());
                    onPurchasesFail("" + result.getReturnCode());
                    return;
                }

                // For a login or agreement status, the method returns without resetting
                // purchaseState. The result comes back with REQ_CODE_LOGIN or
                // REQ_CODE_BUYWITHPRICE_CONTINUE, and onActivityResult then fails the purchase
                // with "60050" or "60055", so the caller has to start it again. A screen that
                // can't be launched fails the purchase at once.
                if (60050 == status.getStatusCode()) {
                    LogUtils.i(TAG, "user not login");
                    if (!startResolutionForResult(status, REQ_CODE_LOGIN)) {
                        onPurchasesFail("60050");
                    }
                    return;
                } else if (60055 == status.getStatusCode()) {
                    LogUtils.i(TAG, "user not accept agreement");
                    if (!startResolutionForResult(status, REQ_CODE_BUYWITHPRICE_CONTINUE)) {
                        onPurchasesFail("60055");
                    }
                    return;
                }
                // Any other status reaches this point. The pay screen is the resolution the status
                // carries.
                LogUtils.i(TAG, "purchaseFlow status.getStatusCode():" + status.getStatusCode());

                // Without a resolution, or if launching throws, control falls to the -1 failure
                // below.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, REQ_ACTIVITY_CODE_BUY);

                        //记录购买中的信息。
                        PurchasedInfo purchasedInfo = new PurchasedInfo();
                        purchasedInfo.accountId = hashedProfileId;
                        purchasedInfo.sku = sku;
                        purchasedInfo.listener = listener;
                        purchasedInfo.developPayload = signToken;
                        purchasedInfo.purchaseFlowType = purchaseFlowType;
                        // Keyed by sku. onActivityResult removes the entry using the productId
                        // parsed from the payment result.
                        skuIdToPurchasedInfo.put(sku, purchasedInfo);
                        lastPurchasedInfo = purchasedInfo;
                        return;
                    } catch (IntentSender.SendIntentException exp) {
                        LogUtils.e(TAG, "", exp);
                    }
                }

                onPurchasesFail("-1");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG, "", e);
                // Called with false so it only logs and returns the code. The screen is launched
                // in the condition below instead, where its success can be checked.
                int ret = exceptionHandle(e, false);
                // As above, a login or agreement screen leaves the failure to onActivityResult.
                if (e instanceof IapApiException && (ret == 60050 || ret == 60055)
                        && startResolutionForResult(((IapApiException) e).getStatus(), ret == 60050 ? REQ_CODE_LOGIN : REQ_CODE_BUYWITHPRICE_CONTINUE)) {
                    return;
                }
                // Other failures report the status code, or 999999 for exceptions that are not API
                // exceptions.
                onPurchasesFail("" + ret);
            }
        });
    }

    /**
     * Reports success at once without calling the library. This matches createPurchase, which
     * marks every purchase as acknowledged.
     */
    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String purchaseFlowType, GPCPaymentClientAcknowledgePurchaseListener listener) {
        listener.onAcknowledgeFinished(GPCWrapperException.noneException());
    }

    /**
     * Returns true for every request code, including ones this class did not start, so the host
     * cannot use the result to tell whether a code was handled here.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A login or agreement screen opened during a purchase ends that purchase with 60050 or
        // 60055, whatever resultCode says.
        if (requestCode == REQ_CODE_LOGIN) {
            onPurchasesFail("60050");
            return true;
        } else if (requestCode == REQ_CODE_BUYWITHPRICE_CONTINUE) {
            onPurchasesFail("60055");
            return true;
        } else if (requestCode == REQ_ACTIVITY_CODE_BUY) {
            // Without data there is nothing to parse, so the purchase fails with -1 and any
            // skuIdToPurchasedInfo entry stays.
            if (intent == null) {
                LogUtils.e(TAG, "onActivityResult REQ_CODE_BUY data is null！");
                GPCPaymentClientPurchasedListener paymentClientPurchasedListener =
                        lastPurchasedInfo.listener;
                onPurchasesFail("-1");
                return true;
            }

            // The return code, purchase JSON and signature all come from the result intent.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(intent);
            LogUtils.i(TAG, "onActivityResult purchaseResultInfo.getReturnCode():" + purchaseResultInfo.getReturnCode());

            // This first parse has no item type and is used only to read the sku for the lookup
            // below.
            GPCPaymentClientPurchase purchase = createPurchase(
                    null,
                    purchaseResultInfo.getInAppPurchaseData(),
                    purchaseResultInfo.getInAppDataSignature());
            LogUtils.i(TAG, "onActivityResult REQ_CODE_BUY:" + purchase.getSku());

            PurchasedInfo purchasedInfo = null;
            // When the sku is not a key in skuIdToPurchasedInfo, the last launched purchase is
            // used instead.
            if (!skuIdToPurchasedInfo.containsKey(purchase.getSku())) {
                LogUtils.w(TAG, "onActivityResult REQ_CODE_BUY not contain listener. sku:" + purchase.getSku());

                purchasedInfo = lastPurchasedInfo;
            } else {
                purchasedInfo = skuIdToPurchasedInfo.remove(purchase.getSku());
            }

            // Parsed again with the flow type recorded at launch, so an "inapp" flow yields a
            // consumable purchase and "subs" does not.
            GPCPaymentClientPurchase purchase2 = createPurchase(
                    purchasedInfo.purchaseFlowType,
                    purchaseResultInfo.getInAppPurchaseData(),
                    purchaseResultInfo.getInAppDataSignature());

            List<GPCPaymentClientPurchase> paymentClientPurchaseList = new ArrayList<>();
            // Return codes 60051, 1 and -1 fail with -6, and 60000 fails with -3. SUCCESS reports
            // the single parsed purchase. Any other code is passed on as a string.
            switch (purchaseResultInfo.getReturnCode()) {
                case 60051: // Product already owned error!
                case 1:
                case -1:
                    paymentClientPurchaseList.add(purchase2);
                    onPurchasesFail("-6");
                    return true;
                case 60000: // Order has been canceled!
                    onPurchasesFail("-3");
                    return true;
                case SUCCESS:
                    paymentClientPurchaseList.add(purchase2);
                    onPurchasesUpdated(GPCWrapperException.noneException(), paymentClientPurchaseList);
                    return true;
                default:
                    onPurchasesFail("" + purchaseResultInfo.getReturnCode());
                    return true;
            }
        } else if (requestCode == REQ_CODE_LOGIN_FOR_INIT) {
            // The helper's code holds only when the intent is null. Otherwise the "returnCode"
            // extra replaces it, defaulting to -1, so an intent without that extra counts as a
            // failure.
            int returnCode = IapClientHelper.parseRespCodeFromIntent(intent);
            if (intent != null) {
                returnCode = intent.getIntExtra("returnCode", -1);
            }
            LogUtils.i(TAG, "returnCode:" + returnCode);

            // Only 0 completes init here, setting state 3. Anything else sets -1 and reports
            // 120311 to the listener kept by init.
            if (returnCode == SUCCESS) {
                //登陆成功不发二次请求
                initState = 3;
                onInitialized(initListener, GPCWrapperException.noneException());
                return true;
            }

            initState = -1;
            onInitialized(initListener, GPCWrapperException.exception("120311"));
            return true;
        } else if (requestCode == REQ_CODE_BUYWITHPRICE_CONTINUE_FOR_INIT) {
            // Reads the code the same way as the login branch above.
            int returnCode = IapClientHelper.parseRespCodeFromIntent(intent);
            if (intent != null) {
                returnCode = intent.getIntExtra("returnCode", -1);
            }
            LogUtils.i(TAG, "returnCode:" + returnCode);

            GPCPaymentClientInitializeListener paymentClientInitializeListener =
                    initListener;
            // With no stored listener, nothing is reported and initState stays at 2.
            if (paymentClientInitializeListener == null) {
                LogUtils.w(TAG, "initListener is null.");
                return true;
            }

            if (returnCode == SUCCESS) {
                initState = 3;
                onInitialized(paymentClientInitializeListener, GPCWrapperException.noneException());
                return true;
            }

            initState = -1;
            // A failed agreement screen reports "60055" as the init error.
            onInitialized(paymentClientInitializeListener, GPCWrapperException.exception("60055"));
        }
        return true;
    }

    @Override
    public void destroy() {
    }

    /**
     * Builds a wrapper purchase from raw JSON and its signature. Only item type "inapp" is
     * consumable, so "subs" and the null type are not. If the JSON cannot be parsed, the exception
     * is logged and the parsed fields are left unset.
     */
    public GPCPaymentClientPurchase createPurchase(String itemType, String originalJson, String signature) {
        GPCPaymentClientPurchase purchase = new GPCPaymentClientPurchase();
        purchase.setItemType(itemType);

        boolean isConsumable = false;
        if ("inapp".equals(itemType)) {
            isConsumable = true;
        }
        purchase.setConsumable(isConsumable);

        purchase.setOriginalJson(originalJson);
        purchase.setSignature(signature);

        //解析属性
        try {
            // Each getter below logs a missing or mistyped key and returns a default ("", 0 or
            // false) rather than aborting the other fields.
            JSONObject jsm = new JSONObject(purchase.getOriginalJson());
            // Maps the purchase-data keys onto the wrapper's fields, for example payOrderId to the
            // order id and productId to the sku.
            purchase.setOrderId(getStringValue(jsm, "payOrderId"));
            purchase.setPackageName(getStringValue(jsm, "packageName"));
            purchase.setSku(getStringValue(jsm, "productId"));
            purchase.setPurchaseTime(getLongValue(jsm, "purchaseTime"));
            purchase.setDeveloperPayload(getStringValue(jsm, "developerPayload"));
            purchase.setToken(getStringValue(jsm, "purchaseToken"));
            purchase.setIsAutoRenewing(getBooleanValue(jsm, "autoRenewing"));
            purchase.setState(getIntValue(jsm, "purchaseState"));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        // Set for every purchase, which is why acknowledgePurchase has nothing to do.
        purchase.setIsAcknowledged(true);

        return purchase;
    }

    /**
     * priceType 0 asks for in-app products and 2 for subscriptions, as mapped in purchaseFlow.
     */
    private ProductInfoReq createProductInfoReq(int priceType, List<String> apiSkuItemIds) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(apiSkuItemIds);

        return req;
    }

    /**
     * The developer payload is the signToken passed to purchaseFlow.
     */
    private PurchaseIntentReq createPurchaseIntentReq(int priceType, String productId, String developerPayload) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setPriceType(priceType);
        req.setProductId(productId);
        req.setDeveloperPayload(developerPayload);

        return req;
    }

    /**
     * The developer challenge is passed through unchanged from consume's caller.
     */
    private ConsumeOwnedPurchaseReq createConsumeOwnedPurchaseReq(String purchaseToken, String developerChallenge) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        req.setDeveloperChallenge(developerChallenge);

        return req;
    }

    /**
     * A null continueToken requests the first page of results.
     */
    protected OwnedPurchasesReq createOwnedPurchasesReq(int priceType, String continueToken) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        req.setContinuationToken(continueToken);

        return req;
    }

    /**
     * Copies price, micros, currency, original price and title from the product. setType runs
     * twice, and the second call with the caller's "inapp" or "subs" string replaces the numeric
     * price type. The JSON field is left as "".
     */
    public GPCPaymentClientSkuDetails createSkuDetails(String type, ProductInfo productInfo) {
        GPCPaymentClientSkuDetails paymentClientSkuDetails = new GPCPaymentClientSkuDetails();
        paymentClientSkuDetails.setType("" + productInfo.getPriceType());
        paymentClientSkuDetails.setSku(productInfo.getProductId());
        paymentClientSkuDetails.setType(type);
        paymentClientSkuDetails.setPrice(productInfo.getPrice());
        paymentClientSkuDetails.setPriceAmountMicros(productInfo.getMicrosPrice());
        paymentClientSkuDetails.setPriceCurrencyCode(productInfo.getCurrency());
        paymentClientSkuDetails.setOriginalPrice(productInfo.getOriginalLocalPrice());
        paymentClientSkuDetails.setOriginalPriceAmountMicros(productInfo.getOriginalMicroPrice());
        paymentClientSkuDetails.setTitle(productInfo.getProductName());
        paymentClientSkuDetails.setJson("");
        return paymentClientSkuDetails;
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase,
                        String developerChallenge,
                        final GPCPaymentClientConsumePurchaseListener listener) {
        LogUtils.w(TAG, "Huawei consume 1");
        // ConcurrentHashMap.contains tests the map's values, and a match returns with no callback
        // to the listener.
        if (consumePurchases.contains(purchase.getToken())) {
            LogUtils.w(TAG, "consumePurchases.contains : " + purchase.getToken());
            return;
        }
        LogUtils.i(TAG, "Huawei consume 2");

        String purchaseToken = purchase.getToken();
        ConsumeOwnedPurchaseReq req = createConsumeOwnedPurchaseReq(purchaseToken, developerChallenge);

        // Consumes by purchase token. Both outcomes hand the same purchase object back to the
        // listener.
        Task<ConsumeOwnedPurchaseResult> task = client.consumeOwnedPurchase(req);

        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Obtain the execution result.
                LogUtils.i(TAG, "consumeOwnedPurchase success");

                if (result == null) {
                    LogUtils.w(TAG, "consume onSuccess, but result is null!");
                }

                // A nonzero return code reports that code as the error.
                if (result.getReturnCode() != SUCCESS) {
                    LogUtils.w(TAG, "consume error:" + result.getReturnCode() + ",msg:" + result.getErrMsg());
                    listener.onConsumeFinished(GPCWrapperException.exception("" + result.getReturnCode()), purchase);
                    return;
                }

                listener.onConsumeFinished(GPCWrapperException.noneException(), purchase);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed Task reports the status code from exceptionHandle, or 999999 for
                // exceptions that are not API exceptions.
                int ret = exceptionHandle(e, false);
                listener.onConsumeFinished(GPCWrapperException.exception("" + ret), purchase);
            }
        });
    }

    //工具函数。
    private int getIntValue(JSONObject jsm, String key) {
        // Returns 0 when the key is missing or not an int, after logging.
        int ret = 0;
        try {
            ret = jsm.getInt(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return ret;
    }

    private long getLongValue(JSONObject jsm, String key) {
        // Returns 0 when the key is missing or not a long, after logging.
        long ret = 0;
        try {
            ret = jsm.getLong(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return ret;
    }

    private String getStringValue(JSONObject jsm, String key) {
        // Returns "" when the key is missing, after logging.
        String ret = "";
        try {
            ret = jsm.getString(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return ret;
    }

    private boolean getBooleanValue(JSONObject jsm, String key) {
        // Returns false when the key is missing or not a boolean, after logging.
        boolean ret = false;
        try {
            ret = jsm.getBoolean(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return ret;
    }

    /**
     * Describes one launched pay screen. purchaseFlow fills it in, and onActivityResult reads the
     * listener and the purchaseFlowType.
     */
    protected static class PurchasedInfo {
        String accountId;
        String sku;
        GPCPaymentClientPurchasedListener listener;
        String developPayload;
        String purchaseFlowType;
    }

    /**
     * Entries are added when the pay screen launches and removed when a result names the same sku.
     * A null result intent leaves the entry in place.
     */
    protected Map<String/*skuId*/, PurchasedInfo> skuIdToPurchasedInfo = new HashMap<>();

    /**
     * Lets the product-info query pass either its result or its exception to one object.
     */
    protected interface IapApiCallback<T> {
        void onSuccess(T result);

        void onFail(Exception e);
    }
}
