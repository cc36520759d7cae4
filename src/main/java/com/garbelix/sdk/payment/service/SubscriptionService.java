package com.garbelix.sdk.payment.service;

/**
 * The backend's subscription service; nothing in the SDK calls it yet.
 */
public interface SubscriptionService {
}
