/*
 * Immutable holder of three float amounts; PaymentServiceImpl sends them as the single, daily and
 * monthly fields of its limit requests.
 */
package com.garbelix.sdk.payment.bean;

/**
 * Amounts to check against a user's spending limits: one purchase, the day's and the month's total.
 */
public class GPCPurchaseRestriction {
    /**
     * Kept exactly as given, with no check on sign or order.
     */
    private final float single;
    private final float daily;
    private final float monthly;

    public GPCPurchaseRestriction(float single, float daily, float monthly) {
        this.single = single;
        this.daily = daily;
        this.monthly = monthly;
    }

    public float getSingle() {
        return single;
    }

    public float getDaily() {
        return daily;
    }

    public float getMonthly() {
        return monthly;
    }
}
