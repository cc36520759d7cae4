/*
 * Drives the static helper facades for operations, live chat, prime membership, game community,
 * ticket service, server time sync, localization and the notice hub, and checks their effect on
 * the OperationsSDK singleton and its module objects. A fresh UnityMainActivity is set up before
 * each test and is expected to be the activity that the modules attach to. The game id held by
 * GPCLocalizationHelper is cleared afterwards because the language checks depend on it. Panels
 * follow a show, an optional show-with-payload and a close, and each close is expected to reach
 * the notice hub once.
 */
package com.garbelix.wrapper.sdk.module.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.livechat.LiveChat;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.module.GameCommunity;
import com.garbelix.operations.module.PrimeMembership;
import com.garbelix.ops.ActivityTaskHelper;
import com.garbelix.sdk.unity.OPSI18NFix;
import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.tsh.TSHybrid;
import com.garbelix.tsh.TSHybridKotlin;
import com.garbelix.tsh.bean.TSHybridAppearance;
import com.garbelix.tsh.bridge.GPCBridgeDispatcher;
import com.garbelix.tsh.pay.Repayment;
import com.garbelix.wrapper.sdk.module.operations.internal.GPCLocalizationHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OperationsTest {
    private UnityMainActivity activity;
    /**
     * This is a shared singleton, so the app id, proxy and flags set in one test stay visible in
     * later ones. In the shown code, only the localization game id is reset between tests.
     */
    private final OperationsSDK sdk = OperationsSDK.sharedInstance();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
    }

    @After
    public void forgetGame() {
        // The language and isArabic are derived from this game id, so leaving it set would carry
        // one test's language into the next.
        GPCLocalizationHelper.setGameId(null);
    }

    /**
     * Builds a new map on each call. The assertions compare by equality, so maps with the same
     * content count as matching.
     */
    private static Map<String, String> payload() {
        Map<String, String> payload = new HashMap<>();
        payload.put("from", "game");
        return payload;
    }

    @Test
    public void operationsHelperStartsAndConfiguresTheSdk() {
        // One-element arrays let the lambda record what the callback received. The asserts right
        // after initWithConfig show that the callback has already run by the time it returns, with
        // code 0 and an empty text.
        int[] prepared = {-1};
        String[] suggestion = {null};
        OperationsHelper.initWithConfig("google-app", (code, text) -> { prepared[0] = code; suggestion[0] = text; });
        assertEquals(0, prepared[0]);
        assertEquals("", suggestion[0]);
        assertEquals("google-app", sdk.getAppId());

        OperationsHelper.add("greeting", "hello");
        assertEquals("hello", sdk.getI18N().get("greeting"));
        assertFalse(GPCLocalizationHelper.isArabic());
        // The game id returned by this proxy switches the language to ar; before this call
        // isArabic is false.
        OperationsHelper.setProxy(() -> "1010181234");
        assertEquals("ar", GPCLocalizationHelper.getLanguage());
        assertTrue(GPCLocalizationHelper.isArabic());
        assertEquals("1010181234", sdk.getProxy().getGameId());

        OperationsHelper.setNotificationsEnabledInGame(true);
        OperationsHelper.onUserLoginSuccessful();
        OperationsHelper.setIntentModel(true);
        assertTrue(sdk.isNotificationsEnabledInGame() && sdk.isUserLoggedIn() && sdk.isIntentModel());
        assertEquals("stand-in", OperationsHelper.getVersionName());

        boolean[] contacted = {false};
        // The callback receives true, and the SDK records the activity built in start() as the
        // customer service activity.
        OperationsHelper.contactCustomerService(ok -> contacted[0] = ok);
        assertTrue(contacted[0]);
        assertSame(activity, sdk.getCustomerServiceActivity());
    }

    @Test
    public void modulePanelsShowWithPayloadAndClose() {
        // LiveChatHelper shows the panel on the same activity, and a later payload call replaces
        // the chat's payload.
        LiveChatHelper.showPanel();
        LiveChat chat = LiveChatHelper.getLiveChat();
        assertTrue(chat.isShowing());
        assertSame(activity, chat.getActivity());
        LiveChatHelper.showPanelWithPayload(payload());
        assertEquals(payload(), chat.getPayload());
        LiveChatHelper.closePanel();
        assertFalse(chat.isShowing());

        // The helpers act on the SDK's own module instances, so their state is read back from
        // sdk.primeMembership() and sdk.gameCommunity().
        PrimeMembership prime = sdk.primeMembership();
        PrimeMembershipHelper.showPanel();
        assertTrue(prime.isShowing());
        PrimeMembershipHelper.showPanelWithPayload(payload());
        assertEquals(payload(), prime.getPayload());
        PrimeMembershipHelper.closePanel();
        assertFalse(prime.isShowing());

        GameCommunity community = sdk.gameCommunity();
        GameCommunityHelper.showPanel("cfg");
        assertEquals("cfg", community.getConfig());
        // A second show with a payload replaces the earlier config, so cfg2 replaces cfg.
        GameCommunityHelper.showPanelWithPayload(payload(), "cfg2");
        assertEquals("cfg2", community.getConfig());
        assertEquals(payload(), community.getPayload());
        GameCommunityHelper.closePanel();
        assertFalse(community.isShowing());
    }

    @Test
    public void tshHelperDrivesTheTicketPanel() {
        TSHybridKotlin panel = TSHybridKotlin.Companion.sharedInstance();
        // The returned object is the SDK's ticketService(), while the panel state is read from the
        // TSHybridKotlin shared instance.
        TSHybrid tsh = TSHHelper.getTSHybridInstance("panel", "campaign");
        assertSame(sdk.ticketService(), tsh);

        TSHHelper.showPanel();
        assertSame(activity, panel.getActivity());
        // A plain show passes no params. showClosingAccount later sets the method param to
        // delete_account.
        assertTrue(panel.getParams().isEmpty());
        TSHHelper.showPanelWithPayload(payload());
        assertEquals(payload(), panel.getPayload());
        TSHHelper.showClosingAccount();
        assertEquals("delete_account", panel.getParams().get("method"));
        TSHHelper.closePanel();
        assertFalse(panel.isShowing());

        // The numeric strings are parsed to icon ints: 12 and 0 come back as the same numbers, and
        // the color is kept as text.
        TSHybridAppearance appearance = TSHHelper.createTSHybridAppearance("12", "0", "#ff0000");
        assertEquals(12, appearance.getBackBtnIcon());
        assertEquals(0, appearance.getExitBtnIcon());
        assertEquals("#ff0000", appearance.getHeaderBackgroundColor());
        tsh.setAppearance(appearance);
        assertSame(appearance, panel.getAppearance());

        TSHHelper.registerRepayment(false);
        // The dispatcher is destroyed between the two registerRepayment calls. Only the
        // registration made after that is checked: it attaches the activity and a Repayment
        // listener.
        GPCBridgeDispatcher.sharedInstance().destroy();
        TSHHelper.registerRepayment(true);
        assertSame(activity, tsh.getRepayment().getActivity());
        assertTrue(tsh.getRepayment().getListener() instanceof Repayment);

        tsh.showTicketPanel(activity, "ticket-1");
        assertEquals("ticket-1", panel.getTicketUuid());
        // The single-task flag is stored on tsh, while hide and show are recorded through
        // ActivityTaskHelper's state.
        tsh.supportTSHSingleTask(true);
        assertTrue(tsh.isSupportTSHSingleTask());
        tsh.hide(activity);
        assertEquals("hidden", ActivityTaskHelper.getState());
        tsh.show(activity);
        assertEquals("shown", ActivityTaskHelper.getState());

        // An activity result for request 31 and a permission result for request 32 delivered to
        // UnityMainActivity must be forwarded to the panel, which keeps only the last codes.
        activity.startActivityForResult(new Intent("pick"), 31);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(32, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertEquals(31, panel.getLastRequestCode());
        assertEquals(Activity.RESULT_OK, panel.getLastResultCode());
        assertEquals(32, panel.getLastPermissionRequestCode());
    }

    @Test
    public void i18nFixRegistersTheGameIdsLocale() {
        // Each call registers its game id as an i18n key mapped to a locale, for example de, vi or
        // en. An unparsable id such as bad still gets en.
        OPSI18NFix.fixI18N("1010050001");
        assertEquals("de", sdk.getI18N().get("1010050001"));
        OPSI18NFix.fixI18N("10103900011");
        assertEquals("vi", sdk.getI18N().get("10103900011"));
        OPSI18NFix.fixI18N("1010030001");
        assertEquals("en", sdk.getI18N().get("1010030001"));
        OPSI18NFix.fixI18N("bad");
        assertEquals("en", sdk.getI18N().get("bad"));
    }

    @Test
    public void serverTimeSyncBroadcastsItsJson() throws Exception {
        // Both calls broadcast GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE with a JSON data extra.
        // Other broadcasts from the application are filtered out before counting, so exactly two
        // must match.
        GPCServerTimeSync.syncTime(1700000000000L, "{\"a\":1}");
        GPCServerTimeSync.syncTimeFromPrimaryConfig(1700000000001L, "meta");
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        List<JSONObject> data = new ArrayList<>();
        for (Intent intent : sent) {
            if ("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE".equals(intent.getAction())) {
                data.add(new JSONObject(intent.getStringExtra("data")));
            }
        }
        assertEquals(2, data.size());
        // The first message carries v, the given timestamp, a standby time field and the meta
        // config string unchanged. Only _type distinguishes time_sync from the primary config
        // notification.
        assertEquals("1", data.get(0).getString("v"));
        assertEquals(1700000000000L, data.get(0).getLong("serverTimestamp"));
        assertTrue(data.get(0).has("underDeviceStandbyTime"));
        assertEquals("{\"a\":1}", data.get(0).getString("metaConfig"));
        assertEquals("time_sync", data.get(0).getString("_type"));
        assertEquals("primary_app_config_notification", data.get(1).getString("_type"));
    }

    @Test
    public void localisedTipsFollowTheGameLanguage() {
        // The strings follow the language of the game id passed in, not the device locale. A key
        // that isn't found returns an empty string.
        assertEquals("Später", GPCLocalizationHelper.localStringByKey(activity, "1010050001", "rate_later"));
        assertEquals("Enjoying %s? Please rate us in the store.", GPCLocalizationHelper.localStringByKey(activity, "1010030001", "goto_market_tip"));
        assertEquals("評分", GPCLocalizationHelper.localStringByKey(activity, "1010020001", "rate"));
        assertEquals("", GPCLocalizationHelper.localStringByKey(activity, "1010050001", "missing"));
        // A custom language overrides the game id. Setting it to an empty string clears it, so
        // isArabic turns false again.
        GPCLocalizationHelper.SetCustomLanguage("ar");
        assertTrue(GPCLocalizationHelper.isArabic());
        GPCLocalizationHelper.SetCustomLanguage("");
        assertFalse(GPCLocalizationHelper.isArabic());
    }

    @Test
    public void closingAModulePanelReachesTheNoticeHub() {
        List<Integer> closed = new ArrayList<>();
        GPCNoticeHubHelper.setINoticeHub(new GPCNoticeHubInterface() {
            public void modulePreClose(int module) { closed.add(module); }
            public void onTrigger() {}
        });
        // The ticket service, live chat, game community and prime membership panels report module
        // numbers 0 to 3, in that order.
        TSHHelper.showPanel();
        TSHHelper.closePanel();
        LiveChatHelper.showPanel();
        LiveChatHelper.closePanel();
        GameCommunityHelper.showPanel("c");
        GameCommunityHelper.closePanel();
        PrimeMembershipHelper.showPanel();
        PrimeMembershipHelper.closePanel();
        // Closing an already closed panel must not report again, which is why 3 appears only once
        // in the expected list.
        PrimeMembershipHelper.closePanel();
        assertEquals(List.of(0, 1, 2, 3), closed);
    }
}
