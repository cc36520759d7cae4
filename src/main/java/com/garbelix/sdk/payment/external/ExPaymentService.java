/*
 * Declares the same calls as PaymentService, each answering through its listener rather than a
 * return value. The only difference is that antiAddiction takes the three amounts packed in a
 * GPCPurchaseRestriction.
 */
package com.garbelix.sdk.payment.external;

import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.payment.listener.GPCPaymentLimitStateListener;
import com.garbelix.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;

/**
 * The payment service as the game calls it.
 */
public interface ExPaymentService {
    /**
     * The restriction's single, daily and monthly amounts stand for the three float parameters of
     * PaymentService.antiAddiction.
     */
    void antiAddiction(String sessionKey, int idType, String userId, GPCPurchaseRestriction purchaseRestriction, String serverId, GPCPaymentAntiAddictionResultListener listener);

    void getAlipayOrder(String itemId, String chId, String userId, String rolId, String serverId, String price, String priceLevel, PaymentOrdersNoListener listener);

    void getApprovalAppNotify(String itemId, String chId, String userId, String rolId, String serverId, String price, ApprovalAppNotifyListener listener);

    void getWeChatOrder(String productId, String chId, String userId, String rolId, String serverId, String price, PaymentAdvanceOrderDataListener listener);

    void loadItemsAndUserLimit(String gameId, String sessionKey, String serverId, boolean hasAntiAddicationShow, PaymentItemsAndUserLimitListener listener);

    /**
     * There are two overloads. This one checks one amount for a given age and phone and reports a
     * single state. The other checks a GPCPurchaseRestriction and also reports which limit was
     * exceeded first.
     */
    void requestLimitState(String chId, String userId, int phone, int age, float amount, GPCPaymentLimitStateListener listener);

    void requestLimitState(String chId, String userId, int phone, GPCPurchaseRestriction purchaseRestriction, PaymentLimitStateWithPriorityListener listener);
}
