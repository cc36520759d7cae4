/*
 * Adapts the external payment interface onto a PaymentService obtained from PaymentFactory when
 * the object is built. Every method forwards its arguments and listener to the same-named service
 * method, so results come back only through those listeners. The one reshaping is in
 * antiAddiction, which splits a GPCPurchaseRestriction into its single, daily and monthly values.
 */
package com.garbelix.sdk.payment.external;

import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.payment.listener.GPCPaymentLimitStateListener;
import com.garbelix.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;

public class ExPaymentServiceImpl implements ExPaymentService {

    /**
     * Set once in the constructor and used by every call in this class; it is protected, so a
     * subclass can reach or replace it.
     */
    protected PaymentService paymentService;

    /**
     * The factory is asked once per instance, and all later calls reuse that service.
     */
    public ExPaymentServiceImpl() {
        paymentService = PaymentFactory.getPaymentService();
    }

    @Override
    public void antiAddiction(String sessionKey, int idType, String userId, GPCPurchaseRestriction purchaseRestriction, String serverId, GPCPaymentAntiAddictionResultListener listener) {
        // The restriction object is read here rather than passed on, so a null purchaseRestriction
        // throws NullPointerException before the service is called.
        paymentService.antiAddiction(sessionKey, idType, userId, purchaseRestriction.getSingle(), purchaseRestriction.getDaily(), purchaseRestriction.getMonthly(), serverId, listener);
    }

    @Override
    public void getAlipayOrder(String itemId, String chId, String userId, String rolId, String serverId, String price, String priceLevel, PaymentOrdersNoListener listener) {
        paymentService.getAlipayOrder(itemId, chId, userId, rolId, serverId, price, priceLevel, listener);
    }

    @Override
    public void getApprovalAppNotify(String itemId, String chId, String userId, String rolId, String serverId, String price, ApprovalAppNotifyListener listener) {
        paymentService.getApprovalAppNotify(itemId, chId, userId, rolId, serverId, price, listener);
    }

    @Override
    public void getWeChatOrder(String productId, String chId, String userId, String rolId, String serverId, String price, PaymentAdvanceOrderDataListener listener) {
        paymentService.getWeChatOrder(productId, chId, userId, rolId, serverId, price, listener);
    }

    @Override
    public void loadItemsAndUserLimit(String gameId, String sessionKey, String serverId, boolean hasAntiAddicationShow, PaymentItemsAndUserLimitListener listener) {
        paymentService.loadItemsAndUserLimit(gameId, sessionKey, serverId, hasAntiAddicationShow, listener);
    }

    @Override
    public void requestLimitState(String chId, String userId, int phone, int age, float amount, GPCPaymentLimitStateListener listener) {
        paymentService.requestLimitState(chId, userId, phone, age, amount, listener);
    }

    @Override
    public void requestLimitState(String chId, String userId, int phone, GPCPurchaseRestriction purchaseRestriction, PaymentLimitStateWithPriorityListener listener) {
        // Unlike antiAddiction, this overload passes the restriction object whole, so any reading
        // of its fields happens inside the service.
        paymentService.requestLimitState(chId, userId, phone, purchaseRestriction, listener);
    }
}
