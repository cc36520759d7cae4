package com.garbelix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garbelix.ops.PaymentItemsResult;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.external.ExPaymentService;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.payment.service.PaymentServiceImpl;
import com.garbelix.sdk.utils.factory.ModuleBaseFactory;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.testing.Answer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PaymentBackend;

@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest {
    private PaymentBackend backend;
    private ExPaymentService service;

    @Before
    public void start() throws Exception {
        backend = new PaymentBackend();
        System.setProperty(PaymentServiceImpl.SERVER_URL_SETTING, backend.url());
        backend.setLimits("minor", 50f, 100f, 400f);
        backend.addItem("1010100001", false, "i1", "Gold", 11, "gems_100", "$0.99");
        service = PaymentFactory.getExPaymentService();
    }

    @After
    public void stop() {
        backend.stop();
        System.clearProperty(PaymentServiceImpl.SERVER_URL_SETTING);
    }

    private JSONObject lastBody(String call) throws Exception {
        JSONObject last = backend.requests().get(backend.requests().size() - 1);
        assertEquals(call, last.getString("call"));
        return last.getJSONObject("body");
    }

    @Test
    public void spendingLimitsAreCheckedByTheBackend() throws Exception {
        Answer<String> anti = new Answer<>();
        service.antiAddiction("sk", 1, "minor", new GPCPurchaseRestriction(30f, 90f, 300f), "s1", (e, allowed, exceeded) -> anti.add(allowed + exceeded));
        assertEquals("true", anti.await());
        assertEquals("sk", lastBody("anti_addiction").getString("session_key"));
        service.antiAddiction("sk", 1, "minor", new GPCPurchaseRestriction(30f, 120f, 300f), "s1", (e, allowed, exceeded) -> anti.add(allowed + exceeded));
        assertEquals("falsedaily", anti.await(2));

        Answer<Integer> state = new Answer<>();
        service.requestLimitState("ch", "minor", 1, 15, 60f, (e, s) -> state.add(s));
        assertEquals(2, (int) state.await());
        service.requestLimitState("ch", "minor", 1, 15, 40f, (e, s) -> state.add(s));
        assertEquals(1, (int) state.await(2));
        service.requestLimitState("ch", "minor", 1, 30, 900f, (e, s) -> state.add(s));
        assertEquals(0, (int) state.await(3));
        assertEquals(30, lastBody("limit_state").getInt("age"));

        Answer<String> priority = new Answer<>();
        service.requestLimitState("ch", "minor", 1, new GPCPurchaseRestriction(10f, 20f, 500f), (e, s, p) -> priority.add(s + "/" + p));
        assertEquals("2/3", priority.await());
    }

    @Test
    public void ordersAndItemsComeFromTheBackend() throws Exception {
        Answer<PaymentItemsResult> items = new Answer<>();
        service.loadItemsAndUserLimit("1010100001", "sk", "s1", true, (e, result) -> items.add(result));
        assertEquals(1, items.await().getTotalCount());
        assertEquals("gems_100", items.await().getConsumableItems().get(0).getProductId());
        assertTrue(lastBody("items_and_user_limit").getBoolean("anti_addiction_show"));

        Answer<String> order = new Answer<>();
        service.getAlipayOrder("i1", "ch", "u1", "r1", "s1", "0.99", "1", (e, no) -> order.add(no));
        assertTrue(order.await().startsWith("ALI"));
        assertEquals("1", lastBody("alipay_order").getString("price_level"));
        service.getWeChatOrder("p1", "ch", "u1", "r1", "s1", "0.99", (e, data) -> order.add(data));
        JSONObject wechat = new JSONObject(order.await(2));
        assertEquals("Sign=WXPay", wechat.getString("package"));
        assertTrue(wechat.has("prepayid"));
        service.getApprovalAppNotify("i1", "ch", "u1", "r1", "s1", "0.99", (e, id) -> order.add(id));
        assertTrue(order.await(3).startsWith("AP"));
        assertEquals("r1", lastBody("approval_app_notify").getString("rol_id"));
    }

    @Test
    public void backendAndConnectionErrorsReachTheListener() {
        Answer<GPCException> failed = new Answer<>();
        service.loadItemsAndUserLimit("unknown-game", "sk", "s1", false, (e, result) -> {
            assertNull(result);
            failed.add(e);
        });
        assertEquals("6000", failed.await().getCode());
        backend.stop();
        service.getAlipayOrder("i1", "ch", "u1", "r1", "s1", "1", "1", (e, no) -> failed.add(e));
        assertEquals("4000", failed.await(2).getCode());
        System.clearProperty(PaymentServiceImpl.SERVER_URL_SETTING);
        service.getAlipayOrder("i1", "ch", "u1", "r1", "s1", "1", "1", (e, no) -> failed.add(e));
        assertEquals("3000", failed.await(3).getCode());
    }

    @Test
    public void factoryHandsOutASpyWhenOneIsSet() {
        assertFalse(PaymentFactory.getPaymentService() instanceof PaymentServiceTest.Spy);
        PaymentService spy = new Spy();
        ModuleBaseFactory.setSpyObject(PaymentService.class, spy);
        try {
            assertSame(spy, PaymentFactory.getPaymentService());
        } finally {
            ModuleBaseFactory.setSpyObject(PaymentService.class, null);
        }
    }

    private static class Spy extends PaymentServiceImpl {
    }
}
