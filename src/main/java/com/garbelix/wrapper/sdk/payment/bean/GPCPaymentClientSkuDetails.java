/*
 * Turns product details from several store libraries into one store-neutral bean. Play's
 * ProductDetails, Play's older SkuDetails, the in-app billing v3 helper's SkuDetails and Huawei's
 * SkuDetail each have a constructor. Clients with no such constructor fill the bean through the
 * no-argument constructor and setters. Every constructor except Huawei's records type, sku, title
 * and json, and then sets prices through setPrices. Only the ProductDetails constructor fills the
 * offers list.
 */
package com.garbelix.wrapper.sdk.payment.bean;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * A store product's details, shared by all stores. A subscription's price is that of its first
 * offer's first pricing phase.
 */
public class GPCPaymentClientSkuDetails {
    private String type;
    private String sku;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String originalPrice;
    private long originalPriceAmountMicros;
    private String title;
    private String json;
    /**
     * Starts empty and has no setter, so getOffers never returns null. It stays empty for every
     * constructor except the ProductDetails one.
     */
    private List<GPCPaymentClientOffer> offers = new ArrayList<>();

    public GPCPaymentClientSkuDetails() {
    }

    /**
     * If the product has neither a one-time offer nor subscription offers, price stays null and
     * the micros stay 0. For example, a first offer whose phases are a 0-micros trial and then
     * 4,990,000 micros reports a price of 0 micros.
     */
    public GPCPaymentClientSkuDetails(String skuType, ProductDetails details) {
        type = skuType;
        sku = details.getProductId();
        title = details.getTitle();
        // Here json is whatever ProductDetails.toString returns, while the other constructors
        // store the store's own JSON string or an empty one.
        json = details.toString();
        ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            setPrices(oneTime.getFormattedPrice(), oneTime.getPriceAmountMicros(), oneTime.getPriceCurrencyCode());
        }
        List<ProductDetails.SubscriptionOfferDetails> offerDetails = details.getSubscriptionOfferDetails();
        if (offerDetails != null) {
            for (ProductDetails.SubscriptionOfferDetails offerDetail : offerDetails) {
                GPCPaymentClientOffer offer = new GPCPaymentClientOffer();
                offer.setOfferTags(offerDetail.getOfferTags());
                offer.setOfferToken(offerDetail.getOfferToken());
                List<GPCPaymentClientPricingPhase> phases = new ArrayList<>();
                for (ProductDetails.PricingPhase phase : offerDetail.getPricingPhases().getPricingPhaseList()) {
                    GPCPaymentClientPricingPhase pricingPhase = new GPCPaymentClientPricingPhase();
                    pricingPhase.setFormattedPrice(phase.getFormattedPrice());
                    pricingPhase.setPriceAmountMicros(phase.getPriceAmountMicros());
                    pricingPhase.setPriceCurrencyCode(phase.getPriceCurrencyCode());
                    pricingPhase.setBillingPeriod(phase.getBillingPeriod());
                    pricingPhase.setBillingCycleCount(phase.getBillingCycleCount());
                    pricingPhase.setRecurrenceMode(phase.getRecurrenceMode());
                    phases.add(pricingPhase);
                }
                offer.setPricingPhases(phases);
                offers.add(offer);
            }
            // Guards get(0) against an empty offer list or a first offer with no phases. In that
            // case the one-time price, if any, stays in place.
            if (!offers.isEmpty() && !offers.get(0).getPricingPhases().isEmpty()) {
                GPCPaymentClientPricingPhase first = offers.get(0).getPricingPhases().get(0);
                setPrices(first.getFormattedPrice(), first.getPriceAmountMicros(), first.getPriceCurrencyCode());
            }
        }
    }

    /**
     * Details from the in-app billing v3 helper.
     */
    public GPCPaymentClientSkuDetails(com.android.trivialdrives.util.SkuDetails details) {
        type = details.getType();
        sku = details.getSku();
        title = details.getTitle();
        json = details.getJson();
        setPrices(details.getPrice(), details.getPriceAmountMicros(), details.getPriceCurrencyCode());
    }

    /**
     * Details from Play Billing's older per-sku query.
     */
    public GPCPaymentClientSkuDetails(String skuType, com.android.billingclient.api.SkuDetails details) {
        type = skuType;
        sku = details.getSku();
        title = details.getTitle();
        json = details.getOriginalJson();
        setPrices(details.getPrice(), details.getPriceAmountMicros(), details.getPriceCurrencyCode());
        // These lines must come after setPrices, because setPrices copies the current price into
        // the original fields. Only this constructor gives the original price its own value.
        originalPrice = details.getOriginalPrice();
        originalPriceAmountMicros = details.getOriginalPriceAmountMicros();
    }

    /**
     * Details from Huawei's IAP 3 query.
     */
    public GPCPaymentClientSkuDetails(String skuType, com.huawei.hms.support.api.entity.iap.SkuDetail details) {
        type = skuType;
        sku = details.productId;
        title = details.productName;
        // Huawei's query gives no JSON here, so json is the empty string rather than null.
        json = "";
        setPrices(details.price, details.microsPrice, details.currency);
    }

    /**
     * Writes the same values into the current and original price fields. A source with a separate
     * original price must overwrite the original fields afterwards.
     */
    private void setPrices(String formattedPrice, long micros, String currency) {
        price = formattedPrice;
        priceAmountMicros = micros;
        priceCurrencyCode = currency;
        originalPrice = formattedPrice;
        originalPriceAmountMicros = micros;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public long getOriginalPriceAmountMicros() {
        return originalPriceAmountMicros;
    }

    public void setOriginalPriceAmountMicros(long originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Returns the list itself, so changes a caller makes show up in this bean.
     */
    public List<GPCPaymentClientOffer> getOffers() {
        return offers;
    }
}
