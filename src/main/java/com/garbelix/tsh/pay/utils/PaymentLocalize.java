/*
 * Supplies shop texts; implementers return the default price tag text.
 */
package com.garbelix.tsh.pay.utils;

/**
 * Texts the shop shows.
 */
public interface PaymentLocalize {
    String getGameItemDefaultPriceTagText();
}
