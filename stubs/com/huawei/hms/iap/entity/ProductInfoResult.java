// Stand-in for HMS IAP 4: the products found.
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoResult extends IapResult {
    private final List<ProductInfo> productInfoList;

    public ProductInfoResult(int returnCode, String errMsg, List<ProductInfo> productInfoList) {
        super(returnCode, errMsg);
        this.productInfoList = productInfoList;
    }

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }
}
