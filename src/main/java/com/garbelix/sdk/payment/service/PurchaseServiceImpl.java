/*
 * Implements PurchaseService, which declares no methods, so the class has nothing to supply.
 */
package com.garbelix.sdk.payment.service;

public class PurchaseServiceImpl implements PurchaseService {
}
