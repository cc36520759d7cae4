/*
 * Asks the payment service for gameCode's items and user limit on serverCode, with the base
 * class's callback delivering them to the listener.
 */
package com.garbelix.tsh.pay.flow.composing;

/**
 * Loads the game's shop items for one server from the payment backend.
 */
public class PaymentCardsLoader extends BasePaymentCardsLoader {

    public PaymentCardsLoader(String gameCode, String serverCode) {
        super(gameCode, serverCode);
    }

    @Override
    public void load(GPCPaymentCardsLoadedListener listener) {
        paymentService.loadItemsAndUserLimit(gameCode, null, serverCode, false, createCallback(listener));
    }
}
