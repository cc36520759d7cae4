package com.garbelix.wrapper.sdk.payment.bean;

import java.util.List;

/**
 * Class for gpc payment client offer.
 */
public class GPCPaymentClientOffer {
    private List<String> offerTags;
    private String offerToken;

    /**
     * All three fields are null until set. Getters and setters hand over the same list references,
     * so changes through either side are seen by the other.
     */
    private List<GPCPaymentClientPricingPhase> pricingPhases;

    /**
     * Gets offer tags.
     *
     * @return offer tags.
     */
    public List<String> getOfferTags() {
        return offerTags;
    }

    /**
     * Gets offer token.
     *
     * @return offer token.
     */
    public String getOfferToken() {
        return offerToken;
    }

    /**
     * Gets pricing phases.
     *
     * @return pricing phases.
     */
    public List<GPCPaymentClientPricingPhase> getPricingPhases() {
        return pricingPhases;
    }

    /**
     * Sets offer tags.
     *
     * @param offerTags offer tags.
     */
    public void setOfferTags(List<String> offerTags) {
        this.offerTags = offerTags;
    }

    /**
     * Sets offer token.
     *
     * @param offerToken offer token.
     */
    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    /**
     * Sets pricing phases.
     *
     * @param pricingPhases pricing phases.
     */
    public void setPricingPhases(List<GPCPaymentClientPricingPhase> pricingPhases) {
        this.pricingPhases = pricingPhases;
    }
}
