package com.garbelix.sdk.payment.service;

/**
 * The backend's in-app purchase service; nothing in the SDK calls it yet.
 */
public interface PurchaseService {
}
