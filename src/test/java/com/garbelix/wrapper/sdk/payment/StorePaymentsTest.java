/*
 * Runs GPCPaymentClientProxy against the seeded Store instances and checks init, SKU queries,
 * purchases, acknowledge, consume and the error codes for each store that the proxy's int argument
 * selects. WechatPayHelper is tested the same way. start() gives every store the same two in-app
 * products and one subscription but allows only gems_100 to be bought, so gems_500 always comes
 * back canceled. Each helper collects its callback into an Answer and blocks on await, which turns
 * the asynchronous proxy API into sequential calls. The proxy a test leaves in the field is
 * destroyed afterwards.
 */
package com.garbelix.wrapper.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Answer;
import com.garbelix.testing.Devices;
import com.garbelix.testing.Wait;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.general_payment.WechatPayHelper;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.wrapper.sdk.payment.flow.client.GPCPaymentClientProxy;
import com.garbelix.wrapper.sdk.payment.flow.client.samsung.SamsungPaymentClient;
import com.syvitia.android.frozenwar.wxapi.WXPayEntryActivity;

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

import standin.Hms;
import standin.Iab;
import standin.Store;
import standin.WeChat;

@RunWith(RobolectricTestRunner.class)
public class StorePaymentsTest {
    private UnityMainActivity activity;
    /**
     * Each test sets this field and may replace it mid-test. destroyClient only destroys the value
     * held at the end.
     */
    private GPCPaymentClientProxy proxy;

    /**
     * Carries both callback arguments out of the purchase lambda, so the test thread can assert on
     * them after await.
     */
    private static final class Purchased {
        final GPCWrapperException error;
        final List<GPCPaymentClientPurchase> purchases;

        Purchased(GPCWrapperException error, List<GPCPaymentClientPurchase> purchases) {
            this.error = error;
            this.purchases = purchases;
        }
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        for (Store store : new Store[]{Store.PLAY, Store.HUAWEI, Store.SAMSUNG, Store.XIAOMI}) {
            store.clear();
            // The amount is the price times one million, so $0.99 becomes 990000 and $9.99 becomes
            // 9990000.
            store.addProduct("gems_100", Store.INAPP, "100 Gems", "$0.99", 990000, "USD");
            store.addProduct("gems_500", Store.INAPP, "500 Gems", "$4.99", 4990000, "USD");
            store.addProduct("vip_month", Store.SUBS, "VIP", "$9.99", 9990000, "USD");
            // Only gems_100 can be bought. gems_500 comes back with -3 in every store exercised
            // here.
            store.allowPurchase("gems_100");
        }
    }

    @After
    public void destroyClient() {
        if (proxy != null) {
            proxy.destroy();
        }
    }

    private String init() {
        Answer<String> initialized = new Answer<>();
        proxy.init(true, e -> initialized.add(e.getCode()));
        // Returns the init code as a string. A value of 0 means the client is ready, and the other
        // calls below assume it.
        return initialized.await();
    }

    private List<GPCPaymentClientSkuDetails> details() {
        Answer<List<GPCPaymentClientSkuDetails>> found = new Answer<>();
        // Queries two in-app SKUs and one subscription in a single call. The callback itself
        // asserts success, so a failed query fails inside the callback.
        proxy.querySkuDetails(Arrays.asList("gems_100", "gems_500"), Collections.singletonList("vip_month"), (e, list) -> {
            assertEquals("0", e.getCode());
            found.add(list);
        });
        return found.await();
    }

    private Purchased buy(String sku, Runnable whileOnScreen) {
        Answer<Purchased> purchased = new Answer<>();
        // Uses fixed profile, account, payload, token and uid values. The account value is checked
        // later against the store's record.
        proxy.purchaseFlow(sku, "inapp", null, null, "profile", 0, "account", "payload", "sign-token", "uid",
                (e, list) -> purchased.add(new Purchased(e, list)));
        // Stores that return through an activity result need the runnable. The helper waits until
        // the purchase screen has been started for result, then runs the runnable to answer it
        // before waiting for the callback.
        if (whileOnScreen != null) {
            // Without this wait the runnable could look for the started screen before the proxy
            // has launched it.
            Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            whileOnScreen.run();
        }
        return purchased.await();
    }

    private List<GPCPaymentClientPurchase> owned() {
        Answer<List<GPCPaymentClientPurchase>> owned = new Answer<>();
        proxy.queryPurchases((e, list) -> owned.add(list));
        return owned.await();
    }

    private String consume(GPCPaymentClientPurchase purchase) {
        Answer<String> consumed = new Answer<>();
        // Joins the code and SKU as code:sku, for example 0:gems_100, so one string checks both
        // the result and which purchase was consumed.
        proxy.consume(purchase, "inapp", (e, p) -> consumed.add(e.getCode() + ":" + p.getSku()));
        return consumed.await();
    }

    private void assertDetails(List<GPCPaymentClientSkuDetails> details) {
        List<String> skus = new ArrayList<>();
        for (GPCPaymentClientSkuDetails detail : details) {
            skus.add(detail.getType() + ":" + detail.getSku() + ":" + detail.getPrice());
        }
        // Stores may return the details in any order, so the entries are sorted first. The inapp
        // type sorts before subs.
        Collections.sort(skus);
        assertEquals(Arrays.asList("inapp:gems_100:$0.99", "inapp:gems_500:$4.99", "subs:vip_month:$9.99"), skus);
    }

    /** Buys gems_100, is refused it again with the store's already-owned code while it's owned, then consumes it. */
    private void purchaseOwnAndConsume(Runnable onScreen, String alreadyOwned) {
        Purchased bought = buy("gems_100", onScreen);
        assertEquals("0", bought.error.getCode());
        assertEquals("gems_100", bought.purchases.get(0).getSku());
        // A second buy while gems_100 is still owned must fail with the store's own code passed in
        // by the caller: 7, -6 or -1003 in the tests below.
        assertEquals(alreadyOwned, buy("gems_100", onScreen).error.getCode());

        List<GPCPaymentClientPurchase> owned = owned();
        assertEquals(1, owned.size());
        assertEquals("gems_100", owned.get(0).getSku());
        // After consuming, queryPurchases must return an empty list, so the item can be bought
        // again.
        assertEquals("0:gems_100", consume(owned.get(0)));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void googlePlayInitQueryPurchaseAcknowledgeConsume() {
        // The Play store package must be installed before the proxy is built. Without it, init
        // reports 120303, as the last Play test shows.
        Devices.install(activity, Iab.PLAY_STORE);
        // Selector 0 is used with the Play store package, 3 with HMS Core, 4 with the samsungapps
        // package (and yields a SamsungPaymentClient), and 6 with no package.
        proxy = new GPCPaymentClientProxy(activity, 0);
        assertEquals("0", init());
        assertDetails(details());
        // Index 2 relies on the unsorted order this store returns, with the subscription third.
        // Its first pricing phase carries the display price.
        assertEquals("$9.99", details().get(2).getOffers().get(0).getPricingPhases().get(0).getFormattedPrice());

        Purchased canceled = buy("gems_500", null);
        assertEquals("-3", canceled.error.getCode());
        assertNull(canceled.purchases);

        Purchased bought = buy("gems_100", null);
        assertEquals("0", bought.error.getCode());
        GPCPaymentClientPurchase purchase = bought.purchases.get(0);
        assertEquals("gems_100", purchase.getSku());
        // The order id prefix and the token come from the Play store's own purchase record. The
        // account id passed to purchaseFlow is stored with that record.
        assertTrue(purchase.getOrderId().startsWith("GPA."));
        assertEquals(Store.PLAY.owned(null).get(0).token, purchase.getToken());
        assertEquals("account", Store.PLAY.owned(null).get(0).accountId);
        // Buying gems_100 again before it is consumed returns 7 from Play.
        assertEquals("7", buy("gems_100", null).error.getCode());

        Answer<String> acknowledged = new Answer<>();
        // Acknowledging succeeds and sets isAcknowledged on the owned purchase. That purchase can
        // still be consumed afterwards.
        proxy.acknowledgePurchase(purchase, "inapp", e -> acknowledged.add(e.getCode()));
        assertEquals("0", acknowledged.await());
        assertTrue(owned().get(0).isAcknowledged());
        assertEquals("0:gems_100", consume(purchase));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void huaweiPurchaseReturnsThroughTheActivityResult() {
        proxy = new GPCPaymentClientProxy(activity, 3);
        // Without HMS Core installed, init gives 120303, so a second proxy is built once the
        // package has been installed.
        assertEquals("120303", init());
        Devices.install(activity, Hms.HMS_CORE);
        proxy = new GPCPaymentClientProxy(activity, 3);
        assertEquals("0", init());
        assertDetails(details());
        purchaseOwnAndConsume(() -> {
            // The HMS client starts a purchase screen for result. The test checks the screen's
            // action and feeds back the data produced by Hms.pay as an OK result.
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Hms.PURCHASE_SCREEN, screen.intent.getAction());
            shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, Hms.pay(activity, screen.intent));
        }, "-6");
        // gems_500 also goes through the purchase screen, but it isn't allowed, so the result maps
        // to -3.
        Purchased canceled = buy("gems_500", () -> {
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, Hms.pay(activity, screen.intent));
        });
        assertEquals("-3", canceled.error.getCode());
    }

    @Test
    public void samsungAndXiaomiSellTheirProducts() {
        proxy = new GPCPaymentClientProxy(activity, 4);
        assertEquals("120303", init());
        Devices.install(activity, "com.sec.android.app.samsungapps");
        // Here the same proxy is initialized again after the package is installed, and the second
        // init succeeds.
        assertEquals("0", init());
        assertDetails(details());
        purchaseOwnAndConsume(null, "-1003");
        assertEquals("-3", buy("gems_500", null).error.getCode());
        // An unknown SKU gives -1005 rather than the canceled code.
        assertEquals("-1005", buy("no_such_item", null).error.getCode());
        // Destroyed explicitly because proxy is reassigned below and destroyClient only sees the
        // last value.
        proxy.destroy();

        // Selector 6 initializes successfully without any package being installed.
        proxy = new GPCPaymentClientProxy(activity, 6);
        assertEquals("0", init());
        assertDetails(details());
        purchaseOwnAndConsume(null, "7");
        assertEquals("-3", buy("gems_500", null).error.getCode());
    }

    @Test
    public void googlePlayWithoutThePlayStoreAnswersEveryRequestWithTheFailure() {
        proxy = new GPCPaymentClientProxy(activity, 0);
        // With no Play store installed, init gives 120303. Every later call still answers with a
        // failure: buy and acknowledge give 3, consume gives -1, and queryPurchases gives an empty
        // list. Each call is repeated to show that the failure persists.
        assertEquals("120303", init());
        assertEquals("3", buy("gems_100", null).error.getCode());
        assertEquals("3", buy("gems_100", null).error.getCode());

        GPCPaymentClientPurchase purchase = new GPCPaymentClientPurchase();
        purchase.setSku("gems_100");
        purchase.setToken("token-1");
        assertEquals("-1:gems_100", consume(purchase));
        assertEquals("-1:gems_100", consume(purchase));
        Answer<String> acknowledged = new Answer<>();
        proxy.acknowledgePurchase(purchase, "inapp", e -> acknowledged.add(e.getCode()));
        assertEquals("3", acknowledged.await());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void wechatPayReportsItsResultThroughTheEntryActivity() {
        // The order JSON below uses the same appid, wx-app, that the helper is built with.
        WechatPayHelper helper = new WechatPayHelper("wx-app");
        Answer<GPCWrapperException> finished = new Answer<>();
        String order = "{\"appid\":\"wx-app\",\"prepayid\":\"p1\",\"sign\":\"s\",\"partnerid\":\"m\",\"noncestr\":\"n\","
                + "\"package\":\"Sign=WXPay\",\"timestamp\":\"1\"}";

        // finished collects every result in order, and await(n) returns the nth one. The indices 1
        // to 5 therefore track the five pay calls.
        helper.pay(order, (e, result) -> finished.add(e));
        // Without the WeChat package installed, pay fails with 120801 and carries base code
        // 200002.
        assertEquals("120801", finished.await(1).getCode());
        assertEquals("200002", finished.await(1).getBaseErrorCode());
        // An empty order string gives 120803.
        helper.pay("", (e, result) -> finished.add(e));
        assertEquals("120803", finished.await(2).getCode());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WeChat.PACKAGE;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WeChat.PACKAGE;
        wechat.applicationInfo.metaData = new Bundle();
        // With this SDK version metadata, pay answers 120802. The package is then reinstalled with
        // another version value that passes the check.
        wechat.applicationInfo.metaData.putInt(WeChat.SDK_VERSION_KEY, 570425344);
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        helper.pay(order, (e, result) -> finished.add(e));
        assertEquals("120802", finished.await(3).getCode());

        wechat.applicationInfo.metaData.putInt(WeChat.SDK_VERSION_KEY, 0x27000D41);
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        helper.pay(order, (e, result) -> finished.add(e));
        // pay registers the helper's app id with the WeChat API before sending the order.
        assertEquals("wx-app", WeChat.registeredAppId);
        // The result reaches the helper only when WXPayEntryActivity is created with the result
        // intent. Its code, 0 or -2, becomes the callback's code.
        Robolectric.buildActivity(WXPayEntryActivity.class, WeChat.payResult(activity, 0)).create();
        assertEquals("0", finished.await(4).getCode());

        helper.pay(order, (e, result) -> finished.add(e));
        Robolectric.buildActivity(WXPayEntryActivity.class, WeChat.payResult(activity, -2)).create();
        assertEquals("-2", finished.await(5).getCode());
        helper.destroy();
    }

    @Test
    public void onePurchaseAtATimeAndNoneAfterDestroy() {
        Devices.install(activity, Iab.PLAY_STORE);
        proxy = new GPCPaymentClientProxy(activity, 0);
        assertEquals("0", init());
        Answer<String> first = new Answer<>();
        Answer<String> second = new Answer<>();
        // The second purchaseFlow starts while the first is still pending and is rejected with -2.
        // The first purchase still completes with 0.
        proxy.purchaseFlow("gems_100", "inapp", null, null, "p", 0, "a", "x", "s", "u", (e, list) -> first.add(e.getCode()));
        proxy.purchaseFlow("gems_100", "inapp", null, null, "p", 0, "a", "x", "s", "u", (e, list) -> second.add(e.getCode()));
        assertEquals("-2", second.await());
        assertEquals("0", first.await());

        // After destroy, the proxy refuses purchases with -5.
        proxy.destroy();
        Answer<String> afterDestroy = new Answer<>();
        proxy.purchaseFlow("gems_100", "inapp", null, null, "p", 0, "a", "x", "s", "u", (e, list) -> afterDestroy.add(e.getCode()));
        assertEquals("-5", afterDestroy.await());

        // Assigned last so that destroyClient destroys this proxy.
        proxy = new GPCPaymentClientProxy(activity, 4);
        assertTrue(proxy.getPaymentClient() instanceof SamsungPaymentClient);
    }
}
