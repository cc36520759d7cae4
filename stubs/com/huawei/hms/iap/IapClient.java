// Stand-in for HMS IAP 4's client: answers from standin.Store.HUAWEI when HMS Core is installed, and
// hands purchases to the HMS purchase screen (standin.Hms).
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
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
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

import standin.Hms;
import standin.Store;

public class IapClient {
    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    private <T> Task<T> whenAvailable(T result) {
        if (!Hms.available(activity)) {
            return Task.forException(new IapApiException(new Status(Hms.NOT_INSTALLED, "HMS Core is not installed", null)));
        }
        return Task.forResult(result);
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return whenAvailable(new IsEnvReadyResult(0, "success"));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> infos = new ArrayList<>();
        for (Store.Product product : Store.HUAWEI.products(req.getProductIds(), Hms.type(req.getPriceType()))) {
            infos.add(new ProductInfo(product.id, req.getPriceType(), product.price, product.micros, product.currency, product.title));
        }
        return whenAvailable(new ProductInfoResult(0, "success", infos));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        List<String> items = new ArrayList<>();
        for (Store.Owned owned : Store.HUAWEI.owned(Hms.type(req.getPriceType()))) {
            data.add(Hms.purchaseData(activity, owned));
            // Signatures are empty strings here, while the real service signs each purchase-data
            // entry, so a signature check would fail.
            signatures.add("");
            items.add(owned.productId);
        }
        // The continuation token is always null, so every purchase comes in one page; the real
        // service may split them across pages.
        return whenAvailable(new OwnedPurchasesResult(0, "success", data, signatures, items, null));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (Store.HUAWEI.product(req.getProductId()) == null) {
            return whenAvailable(new PurchaseIntentResult(60001, "product not found", new Status(60001)));
        }
        Intent screen = Hms.purchaseScreen(req.getProductId(), req.getDeveloperPayload());
        return whenAvailable(new PurchaseIntentResult(0, "success", new Status(0, "success", screen)));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        boolean consumed = Hms.available(activity) && Store.HUAWEI.consume(req.getPurchaseToken());
        return whenAvailable(new ConsumeOwnedPurchaseResult(consumed ? 0 : Hms.NOT_OWNED, consumed ? "success" : "not owned"));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(-1, "no data", null, null);
        }
        return new PurchaseResultInfo(data.getIntExtra("returnCode", -1), null,
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppPurchaseDataSignature"));
    }
}
