/*
 * Runs each in-app payment client through a whole purchase cycle against the test stores, and
 * checks that initialisation fails when the store app is missing. start() seeds Store.PLAY and
 * Store.HUAWEI the same way, so exercise() can run unchanged for either client. exercise() needs a
 * fixed order: register the result forwarder, init, query details, make three purchases, query
 * what is owned, then consume. buy() connects the pieces: the client launches a screen for result,
 * the test's screen function turns that intent into a result, and receiveResult hands it back to
 * the activity, which passes it through the bridge to the client. dropBridge() clears the bridge
 * singleton after each test so that adapters registered for one test's client don't receive
 * another test's results.
 */
package com.garbelix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.payment.flow.client.google.GoogleIabPaymentClient;
import com.garbelix.sdk.payment.flow.client.huawei.HuaweiPaymentClient2;
import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Answer;
import com.garbelix.testing.Devices;
import com.garbelix.testing.Singletons;
import com.garbelix.testing.Wait;
import com.garbelix.wrapper.sdk.GPCSDKConstant;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivityLifeCycleAdapter;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivityLifeCycleManager;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import standin.Hms;
import standin.Iab;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class SdkPaymentClientsTest {
    private UnityMainActivity activity;

    @Before
    public void start() {
        // setup() drives the activity to the resumed state, so clients built on it can launch
        // screens and the shadow records them.
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        for (Store store : new Store[]{Store.PLAY, Store.HUAWEI}) {
            store.clear();
            store.addProduct("gems_100", Store.INAPP, "100 Gems", "$0.99", 990000, "USD");
            store.addProduct("vip_month", Store.SUBS, "VIP", "$9.99", 9990000, "USD");
            // Only gems_100 may be bought, so exercise() expects the vip_month purchase to fail
            // with code "-3".
            store.allowPurchase("gems_100");
        }
    }

    @After
    public void dropBridge() {
        // Without this, the next test's forwardResultsTo would add a second adapter to the same
        // manager, and results would also reach this test's destroyed client.
        Singletons.drop(GPCBridgeUnityMainActivityLifeCycleManager.class, "instance");
    }

    /** The game's scripts hand the activity's results to the client, through the bridge. */
    private void forwardResultsTo(IGPCPaymentClient client) {
        GPCBridgeWrapperManager.addUnityMainActivityLifeCycle(new GPCBridgeUnityMainActivityLifeCycleAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                client.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Returns the error code the purchase callback reports and appends any purchases it delivers
     * to into. Every call must make the client start a screen, even one that ends in failure, or
     * Wait.until throws after 10 seconds.
     */
    private String buy(IGPCPaymentClient client, String sku, Function<Intent, Instrumentation.ActivityResult> screen, List<GPCPaymentClientPurchase> into) {
        Answer<String> bought = new Answer<>();
        client.purchaseFlow(sku, "inapp", "account-1", "payload-1", (e, list) -> {
            if (list != null) {
                into.addAll(list);
            }
            // The callback always gets a non-null error object, and success is reported as code
            // "0".
            bought.add(e.getCode());
        });
        // Wait.until idles the main looper while it polls, so client work that is posted to the
        // main thread can run until the screen is started.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // get, unlike peek, removes the intent from the queue, so the next buy waits for a newly
        // started screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Instrumentation.ActivityResult result = screen.apply(started.intent);
        shadowOf(activity).receiveResult(started.intent, result.getResultCode(), result.getResultData());
        return bought.await();
    }

    /**
     * alreadyOwned is the code each client reports for buying an unconsumed item again: "-1" for
     * the IAB client and "-2" for the Huawei client.
     */
    private void exercise(IGPCPaymentClient client, Function<Intent, Instrumentation.ActivityResult> screen, String alreadyOwned) {
        forwardResultsTo(client);
        Answer<String> initialized = new Answer<>();
        client.init(e -> initialized.add(e.getCode()));
        assertEquals("0", initialized.await());

        Answer<List<GPCPaymentClientSkuDetails>> details = new Answer<>();
        // The in-app and subscription SKUs go in separate lists, and the answer must hold details
        // for both. The order of the answer isn't fixed, so the test sorts before comparing.
        client.querySkuDetails(new ArrayList<>(Collections.singletonList("gems_100")), new ArrayList<>(Collections.singletonList("vip_month")),
                (e, list) -> details.add(list));
        List<String> found = new ArrayList<>();
        for (GPCPaymentClientSkuDetails d : details.await()) {
            found.add(d.getSku() + ":" + d.getPrice());
        }
        Collections.sort(found);
        assertEquals(Arrays.asList("gems_100:$0.99", "vip_month:$9.99"), found);

        List<GPCPaymentClientPurchase> bought = new ArrayList<>();
        // The failed vip_month buy must add nothing to bought, otherwise index 0 below would not
        // be the gems_100 purchase.
        assertEquals("-3", buy(client, "vip_month", screen, bought));
        assertEquals("0", buy(client, "gems_100", screen, bought));
        assertEquals("gems_100", bought.get(0).getSku());
        assertEquals(alreadyOwned, buy(client, "gems_100", screen, bought));

        Answer<List<GPCPaymentClientPurchase>> owned = new Answer<>();
        client.queryPurchases((e, list) -> owned.add(list));
        // Before consumption the store holds exactly one purchase, the gems_100 one bought above,
        // so the first owned entry has its token.
        assertEquals(bought.get(0).getToken(), owned.await().get(0).getToken());

        Answer<String> consumed = new Answer<>();
        // await() on an Answer that already has a value returns that same list without waiting
        // again.
        client.consume(owned.await().get(0), "pay-1", (e, p) -> consumed.add(e.getCode() + ":" + p.getSku()));
        assertEquals("0:gems_100", consumed.await());
        // owned(null) lists every owned purchase. Both stores are checked, so the assertion holds
        // whichever store the client used.
        assertTrue(Store.PLAY.owned(null).isEmpty() && Store.HUAWEI.owned(null).isEmpty());
    }

    @Test
    public void googleIabClientBuysThroughTheStoreScreen() {
        GoogleIabPaymentClient client = new GoogleIabPaymentClient(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY);
        // The store package is installed only after the client is constructed, so the client must
        // not look it up before init.
        Devices.install(activity, Iab.PLAY_STORE);
        // Iab.pay already yields an ActivityResult. The Huawei test wraps the Intent from Hms.pay
        // in RESULT_OK instead.
        exercise(client, screen -> Iab.pay(activity, screen), "-1");
        client.destroy();
    }

    @Test
    public void googleIabClientFailsToStartWithoutTheStore() {
        // The BAZAAR type with no matching package installed makes init report "120303", with a
        // base error code of "0".
        GoogleIabPaymentClient client = new GoogleIabPaymentClient(activity, GPCSDKConstant.PaymentType.BAZAAR);
        Answer<GPCException> initialized = new Answer<>();
        client.init(initialized::add);
        assertEquals("120303", initialized.await().getCode());
        assertEquals("0", initialized.await().getBaseErrorCode());

        Answer<GPCException> purchases = new Answer<>();
        client.queryPurchases((e, list) -> purchases.add(e));
        // After a failed init, queries must still answer with an occurred error rather than never
        // calling back.
        assertTrue(purchases.await().isOccurred());
        Answer<GPCException> details = new Answer<>();
        client.querySkuDetails(new ArrayList<>(Collections.singletonList("gems_100")), new ArrayList<>(), (e, list) -> details.add(e));
        assertTrue(details.await().isOccurred());
    }

    @Test
    public void huaweiClientBuysThroughTheHmsScreenAndAnswersConsumption() {
        HuaweiPaymentClient2 client = new HuaweiPaymentClient2(activity);
        Devices.install(activity, Hms.HMS_CORE);
        // exercise() leaves the store empty, so buying gems_100 again below succeeds with code
        // "0".
        exercise(client, screen -> new Instrumentation.ActivityResult(android.app.Activity.RESULT_OK, Hms.pay(activity, screen)), "-2");

        List<GPCPaymentClientPurchase> bought = new ArrayList<>();
        assertEquals("0", buy(client, "gems_100", screen -> new Instrumentation.ActivityResult(android.app.Activity.RESULT_OK,
                Hms.pay(activity, screen)), bought));
        Answer<String> once = new Answer<>();
        client.consume(bought.get(0), "", (e, p) -> once.add(e.getCode()));
        // This second consume is made while the first is still in flight, and it must get no
        // callback at all.
        client.consume(bought.get(0), "", (e, p) -> once.add("again"));
        assertEquals("0", once.await());
        // One more idle pass runs anything the ignored consume may have posted, so a late callback
        // would be counted before the size check.
        Wait.until(() -> true);
        assertEquals(1, once.all().size());

        Answer<String> again = new Answer<>();
        GPCPaymentClientPurchase gone = new GPCPaymentClientPurchase();
        gone.setToken("unknown-token");
        // A purchase whose token the store doesn't know makes consume report "-1".
        client.consume(gone, "", (e, p) -> again.add(e.getCode()));
        assertEquals("-1", again.await());
    }

    @Test
    public void huaweiClientInitFailsWithoutHmsCore() {
        Answer<GPCException> initialized = new Answer<>();
        // HMS_CORE is not installed here, so init fails with the same "120303" code as the IAB
        // client without its store.
        new HuaweiPaymentClient2(activity).init(initialized::add);
        assertEquals("120303", initialized.await().getCode());
    }
}
