// Stand-in for the old HMS IAP 3 JSON API: the products found.
package com.huawei.hms.support.api.iap;

import com.huawei.hms.support.api.entity.iap.SkuDetail;

import java.util.List;

public class SkuDetailResult {
    private final List<SkuDetail> skuList;

    public SkuDetailResult(List<SkuDetail> skuList) {
        this.skuList = skuList;
    }

    public List<SkuDetail> getSkuList() {
        return skuList;
    }
}
