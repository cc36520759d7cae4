// Stand-in for the old HMS IAP 3 JSON API's client: answers from standin.Store.HUAWEI when HMS Core
// is installed, and hands purchases to the HMS purchase screen (standin.Hms). A purchase of a
// product priced by the app is not on sale in the store and fails.
package com.huawei.hms.support.api.iap.json;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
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

import java.util.ArrayList;
import java.util.List;

import standin.Hms;
import standin.Store;

public class IapClient {
    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    private <T> Task<T> answer(T result) {
        if (!Hms.available(activity)) {
            return Task.forException(new IapApiException(new Status(Hms.NOT_INSTALLED, "HMS Core is not installed", null)));
        }
        return Task.forResult(result);
    }

    private <T> Task<T> fail(int code, String message) {
        return Task.forException(new IapApiException(new Status(code, message, null)));
    }

    public Task<IsBillingSupportedResult> isBillingSupported() {
        return answer(new IsBillingSupportedResult(0));
    }

    public Task<SkuDetailResult> getSkuDetail(SkuDetailReq req) {
        List<SkuDetail> details = new ArrayList<>();
        for (Store.Product product : Store.HUAWEI.products(req.skuIds, Hms.type(req.priceType))) {
            SkuDetail detail = new SkuDetail();
            detail.productId = product.id;
            detail.priceType = req.priceType;
            detail.price = product.price;
            detail.microsPrice = product.micros;
            detail.currency = product.currency;
            detail.productName = product.title;
            details.add(detail);
        }
        return answer(new SkuDetailResult(details));
    }

    public Task<GetPurchasesResult> getPurchases(GetPurchaseReq req) {
        List<String> items = new ArrayList<>();
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (Store.Owned owned : Store.HUAWEI.owned(Hms.type(req.priceType))) {
            items.add(owned.productId);
            data.add(Hms.purchaseData(activity, owned));
            // Each signature is an empty string in this stub, unlike HMS, which returns a
            // signature for every purchase data entry.
            signatures.add("");
        }
        return answer(new GetPurchasesResult(items, data, signatures));
    }

    public Task<GetBuyIntentResult> getBuyIntent(GetBuyIntentReq req) {
        if (Hms.available(activity) && Store.HUAWEI.product(req.productId) == null) {
            return fail(60001, "product not found");
        }
        Intent screen = Hms.purchaseScreen(req.productId, req.developerPayload);
        return answer(new GetBuyIntentResult(new Status(0, "success", screen), null, null));
    }

    public Task<GetBuyIntentResult> getBuyIntentWithPrice(GetBuyIntentWithPriceReq req) {
        // In this stub this fails whenever HMS Core is installed, unlike HMS, which gives a
        // purchase screen for the product the app names and prices.
        return Hms.available(activity) ? fail(60001, "product not found") : answer(null);
    }

    public Task<ConsumePurchaseResult> consumePurchase(ConsumePurchaseReq req) {
        if (Hms.available(activity) && !Store.HUAWEI.consume(req.purchaseToken)) {
            return fail(Hms.NOT_OWNED, "not owned");
        }
        return answer(new ConsumePurchaseResult(0));
    }

    public BuyResultInfo getBuyResultInfoFromIntent(Intent data) {
        BuyResultInfo info = new BuyResultInfo();
        info.setReturnCode(data == null ? -1 : data.getIntExtra("returnCode", -1));
        if (data != null) {
            info.setInAppPurchaseData(data.getStringExtra("inAppPurchaseData"));
            info.setInAppDataSignature(data.getStringExtra("inAppPurchaseDataSignature"));
        }
        return info;
    }
}
