// Stand-in for the old HMS IAP 3 JSON API: the products asked for.
package com.huawei.hms.support.api.entity.iap;

import java.util.ArrayList;

public class SkuDetailReq {
    public int priceType;
    public ArrayList<String> skuIds;
}
