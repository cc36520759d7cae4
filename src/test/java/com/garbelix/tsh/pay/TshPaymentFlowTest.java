package com.garbelix.tsh.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.ops.PaymentItemsStore;
import com.garbelix.ops.PaymentStorage;
import com.garbelix.sdk.payment.service.PaymentServiceImpl;
import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Answer;
import com.garbelix.testing.Devices;
import com.garbelix.testing.Wait;
import com.garbelix.tsh.pay.bean.GPCGameItem;
import com.garbelix.tsh.pay.flow.client.google.GoogleBillingClient;
import com.garbelix.tsh.pay.flow.client.google.billing.BillingManager;
import com.garbelix.tsh.pay.flow.client.google.billing.ObfuscatedIdHelper;
import com.garbelix.tsh.pay.flow.composing.PaymentItemsLoadingManager;
import com.garbelix.tsh.pay.flow.purchase.PurchaseAcknowledgement;
import com.garbelix.tsh.pay.flow.purchase.PurchaseConsumer;
import com.garbelix.tsh.pay.flow.purchase.QueryPurchasesScheduler;
import com.garbelix.tsh.pay.flow.purchase.TransactionQuerier;
import com.garbelix.tsh.pay.utils.PaymentConfiguration;
import com.garbelix.wrapper.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Iab;
import standin.PaymentBackend;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class TshPaymentFlowTest {
    private UnityMainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        Devices.install(activity, Iab.PLAY_STORE);
        Store.PLAY.clear();
        Store.PLAY.addProduct("card_small", Store.INAPP, "Small card", "$1.99", 1990000, "USD");
        Store.PLAY.addProduct("card_month", Store.SUBS, "Month card", "$4.99", 4990000, "USD");
        Store.PLAY.allowPurchase("card_small");
    }

    @After
    public void forget() {
        OperationsSDK.sharedInstance().setProxy(null);
        PaymentConfiguration.resetInstance();
    }

    @Test
    public void shopItemsComeFromTheBackendPricedByTheStore() throws Exception {
        PaymentBackend backend = new PaymentBackend();
        // PaymentServiceImpl reads the backend address from this system property. It is cleared in
        // finally so other tests don't call a stopped server.
        System.setProperty(PaymentServiceImpl.SERVER_URL_SETTING, backend.url());
        try {
            backend.addItem("1010100001", false, "c1", "Small card", 11, "card_small", "1.99");
            // The gift item's product id has no store product, and the expected list below leaves
            // it out.
            backend.addItem("1010100001", false, "g1", "Gift", 3, "gift", "0");
            backend.addItem("1010100001", true, "c2", "Month card", 11, "card_month", "4.99");
            PaymentItemsStore store = new PaymentItemsStore();
            PaymentItemsLoadingManager manager = new PaymentItemsLoadingManager(activity, PaymentType.GOOGLE_PLAY, "1010100001", "s1", store);
            Answer<List<GPCGameItem>> loaded = new Answer<>();
            assertTrue(manager.loadItems((e, items) -> loaded.add(items)));
            // A second load while the first is still running returns false.
            assertFalse(manager.loadItems((e, items) -> loaded.add(items)));

            List<String> priced = new ArrayList<>();
            for (GPCGameItem item : loaded.await()) {
                priced.add(item.getId() + ":" + item.getPrice());
            }
            // The prices are the store's formatted strings, such as "$1.99", not the backend's
            // plain "1.99".
            assertEquals(List.of("c1:$1.99", "c2:$4.99"), priced);
            // The server id given to the manager ("s1") must reach the backend in the body of its
            // first request.
            assertEquals("s1", backend.requests().get(0).getJSONObject("body").getString("server_id"));
            manager.destroy();
            // destroy() must shut down manager.executor so that pending work ends within two
            // seconds.
            assertTrue(manager.executor.awaitTermination(2, TimeUnit.SECONDS));
        } finally {
            backend.stop();
            System.clearProperty(PaymentServiceImpl.SERVER_URL_SETTING);
        }
    }

    /**
     * Buys card_small directly in the store, without any client, and copies its token and SKU into
     * the purchase object the helpers take.
     */
    private GPCPaymentClientPurchase owned() throws Exception {
        Store.Owned owned = Store.PLAY.buy("card_small", null, "acct", null);
        GPCPaymentClientPurchase purchase = new GPCPaymentClientPurchase();
        purchase.setToken(owned.token);
        purchase.setSku(owned.productId);
        return purchase;
    }

    @Test
    public void purchaseHelpersWorkOnOwnedPlayPurchases() throws Exception {
        GPCPaymentClientPurchase first = owned();
        Answer<Boolean> acknowledged = new Answer<>();
        PurchaseAcknowledgement acknowledgement = new PurchaseAcknowledgement(activity, PaymentType.GOOGLE_PLAY);
        acknowledgement.acknowledgePurchase(first, "acct", acknowledged::add);
        assertTrue(acknowledged.await());
        assertTrue(Store.PLAY.find(first.getToken()).acknowledged);
        acknowledgement.destroy();

        Answer<List<GPCPaymentClientPurchase>> queried = new Answer<>();
        TransactionQuerier querier = new TransactionQuerier(activity, PaymentType.GOOGLE_PLAY);
        querier.queryPurchases((e, purchases) -> queried.add(purchases));
        assertEquals(first.getToken(), queried.await().get(0).getToken());
        querier.destroy();

        Answer<String> consumed = new Answer<>();
        PurchaseConsumer consumer = new PurchaseConsumer(activity, PaymentType.GOOGLE_PLAY);
        consumer.consumePurchase(first, "acct", (p, ok) -> consumed.add(p.getSku() + ":" + ok));
        // Made while the first consume is still in flight, this call must get no callback.
        consumer.consumePurchase(first, "acct", (p, ok) -> consumed.add("in flight, ignored"));
        assertEquals("card_small:true", consumed.await());
        Wait.until(() -> true);
        // Once the first consume is done, consuming the same purchase again reports false, so two
        // callbacks are recorded in all.
        consumer.consumePurchase(first, "acct", (p, ok) -> consumed.add(p.getSku() + ":" + ok));
        assertEquals("card_small:false", consumed.await(2));
        assertEquals(2, consumed.all().size());
        consumer.destroy();

        // Set through a separate instance, the interval is stored persistently, so the scheduler's
        // own storage reads 1.
        new PaymentStorage(activity).setRetryInterval(1);
        QueryPurchasesScheduler scheduler = new QueryPurchasesScheduler(activity, PaymentType.GOOGLE_PLAY);
        // Calling stop on a scheduler that was never started must do no harm.
        scheduler.stop();
        Answer<Integer> rounds = new Answer<>();
        scheduler.start((e, purchases) -> rounds.add(purchases.size()));
        // The first purchase was consumed above, so the first round finds 0 purchases. The
        // purchase bought next shows up in a later round as 1, proving the scheduler queries
        // again.
        assertEquals(0, (int) rounds.await(1));
        owned();
        assertEquals(1, (int) rounds.await(2));
        scheduler.stop();
    }

    @Test
    public void billingManagerBuysWithTheObfuscatedIds() {
        Answer<String> updated = new Answer<>();
        List<GPCPaymentClientPurchase> bought = new ArrayList<>();
        Answer<Boolean> setUp = new Answer<>();
        BillingManager manager = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
            public void onBillingClientSetupFinished() { setUp.add(true); }
            public void onBillingClientSetupFail() { setUp.add(false); }
            public void onConsumeFinished(String token, int result) {}
            public void onPurchasesUpdated(int code, String message, List<GPCPaymentClientPurchase> purchases) {
                bought.addAll(purchases);
                updated.add(code + "");
            }
        });
        // Purchases start only after setup reports true, as onBillingClientSetupFinished.
        assertTrue(setUp.await());
        String payload = "{\"u_id\":\"42\",\"server_id\":3,\"cha_id\":\"7\"}";
        manager.queryProductDetails("card_small", "inapp", "pay-1", payload);
        assertEquals("0", updated.await());
        assertEquals("card_small", bought.get(0).getSku());
        Store.Owned owned = Store.PLAY.owned(null).get(0);
        ObfuscatedIdHelper.ObfuscatedIds ids = ObfuscatedIdHelper.buildObfuscatedIds(payload);
        assertEquals(ids.accountId, owned.accountId);
        assertEquals(ids.profileId, owned.profileId);
        assertEquals(bought.get(0).getToken(), owned.token);

        // card_month was never allowed for purchase, so this update reports code "1" instead of
        // "0".
        manager.queryProductDetails("card_month@subs", "subs", "pay-2", payload);
        assertEquals("1", updated.await(2));
        manager.destroy();

        GoogleBillingClient client = new GoogleBillingClient(activity);
        Answer<String> missing = new Answer<>();
        // An unknown SKU makes purchaseFlow report code "-1" and a null list.
        client.purchaseFlow("no_such_card", "inapp", "pay-3", payload, (e, list) -> missing.add(e.getCode() + ":" + list));
        assertEquals("-1:null", missing.await());
        client.destroy();
    }

    @Test
    public void paymentStorageKeepsOrdersEncryptedAndSettings() {
        PaymentStorage storage = new PaymentStorage(activity);
        storage.cachePurchaseInfo(new PaymentStorage.PurchaseInfo("GPA.1", "u1", "1010100001", "{\"server_id\":3,\"cha_id\":\"c9\"}"));
        // The order is kept in the "ops_payment_message" preferences under "payload_" plus the
        // order id. The stored text must not contain the user id in plain form.
        String stored = activity.getSharedPreferences("ops_payment_message", 0).getString("payload_GPA.1", "");
        assertFalse(stored.isEmpty() || stored.contains("u1"));

        // A fresh instance can read what another instance wrote, and a missing order id gives
        // null.
        PaymentStorage.PurchaseInfo loaded = new PaymentStorage(activity).loadPurchaseInfo("GPA.1");
        assertEquals("u1", loaded.userId);
        assertEquals("1010100001", loaded.gameId);
        assertEquals(3, loaded.serverId);
        assertEquals("c9", loaded.chaId);
        assertNull(storage.loadPurchaseInfo("GPA.2"));

        storage.setFlag("migrated", true);
        storage.setRetryInterval(45);
        // Flags and the retry interval outlast the instance that set them, since each read uses a
        // new PaymentStorage.
        assertTrue(new PaymentStorage(activity).getFlag("migrated"));
        assertEquals(45, new PaymentStorage(activity).getRetryInterval());

        PaymentConfiguration.getInstance().setGameItemDefaultPriceTagText("Get");
        assertEquals("Get", PaymentConfiguration.getInstance().getGameItemDefaultPriceTagText());
        // After a reset the setter's "Get" is gone, and the default text follows the game id the
        // OperationsSDK proxy returns.
        PaymentConfiguration.resetInstance();
        OperationsSDK.sharedInstance().setProxy(() -> "1010050001");
        assertEquals("Kaufen", PaymentConfiguration.getInstance().getGameItemDefaultPriceTagText());
    }
}
