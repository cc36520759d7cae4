/*
 * Mutable bean for one pricing phase, filled through setters that store values as given, with no
 * checks or conversion.
 */
package com.garbelix.wrapper.sdk.payment.bean;

/**
 * One pricing phase of a subscription offer.
 */
public class GPCPaymentClientPricingPhase {
    private String formattedPrice;
    /**
     * Held exactly as set; unlike formattedPrice it is a number, so it can be compared or summed.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String billingPeriod;
    /**
     * Defaults to 0 until set, as do the other numeric fields, and the string fields default to
     * null.
     */
    private int billingCycleCount;
    /**
     * Stored as a raw int; the class gives its values no names.
     */
    private int recurrenceMode;

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getBillingPeriod() {
        return billingPeriod;
    }

    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public int getBillingCycleCount() {
        return billingCycleCount;
    }

    public void setBillingCycleCount(int billingCycleCount) {
        this.billingCycleCount = billingCycleCount;
    }

    public int getRecurrenceMode() {
        return recurrenceMode;
    }

    public void setRecurrenceMode(int recurrenceMode) {
        this.recurrenceMode = recurrenceMode;
    }
}
