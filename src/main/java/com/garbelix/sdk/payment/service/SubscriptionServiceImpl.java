/*
 * Implements SubscriptionService, which declares no methods, so the class has nothing to supply.
 */
package com.garbelix.sdk.payment.service;

public class SubscriptionServiceImpl implements SubscriptionService {
}
