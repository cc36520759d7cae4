// Stand-in for Xiaomi's GetApps billing library: a purchase; its time is a string of milliseconds.
package com.xiaomi.billingclient.api;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final String packageName;
    private final List<String> skus;
    private final String purchaseTime;
    private final String signature;
    private final int purchaseState;
    private final boolean acknowledged;

    public Purchase(String orderId, String purchaseToken, String packageName, List<String> skus, String purchaseTime,
                    String signature, int purchaseState, boolean acknowledged) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.packageName = packageName;
        this.skus = skus;
        this.purchaseTime = purchaseTime;
        this.signature = signature;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getSkus() {
        return skus;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getSignature() {
        return signature;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
