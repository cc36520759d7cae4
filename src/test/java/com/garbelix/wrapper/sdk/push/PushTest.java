/*
 * Exercises the push pipeline: FCM message handling and notification posting, token registration,
 * rich notification layouts with image download, link caching when the app is opened from a
 * notification, and the notice hub bridge. setUp points GPCTaskManager at a PushBackend through a
 * system property, so every reported task (open, read, register) can be read back as JSON.
 * tearDown stops the backend and drops the singletons that would otherwise carry registration and
 * lifecycle state across tests. saveUser must run before a register task is expected, because it
 * saves the game id and user id that the task sends.
 */
package com.garbelix.wrapper.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.appsflyer.AppsFlyerLib;
import com.garbelix.noticehub.extended.UOPS;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.sdk.unity.MyFirebaseMessagingService;
import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Answer;
import com.garbelix.testing.Devices;
import com.garbelix.testing.Singletons;
import com.garbelix.testing.Wait;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeNotificationManager;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivityLifeCycleManager;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainApplicationLifeCycleManager;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager;
import com.garbelix.wrapper.sdk.module.operations.GPCNoticeHubHelper;
import com.garbelix.wrapper.sdk.module.operations.GPCNoticeHubInterface;
import com.garbelix.wrapper.sdk.task.GPCTaskManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.PushBackend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private PushBackend backend;
    private Context context;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        backend = new PushBackend();
        // Every task request in this test goes to this backend's URL. The property is cleared in
        // tearDown.
        System.setProperty(GPCTaskManager.SERVER_URL_SETTING, backend.url());
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty(GPCTaskManager.SERVER_URL_SETTING);
        // These singletons hold registration and lifecycle-listener state. Dropping them makes
        // each test start fresh.
        Singletons.drop(GPCFCMPushNotification.class, "instance");
        Singletons.drop(GPCBridgeUnityMainActivityLifeCycleManager.class, "instance");
        Singletons.drop(GPCBridgeUnityMainApplicationLifeCycleManager.class, "instance");
        GPCBridgeNotificationManager.sharedInstance().clear();
    }

    /**
     * Turns alternating key and value arguments into a map, so it expects an even number of
     * arguments.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private List<JSONObject> tasks(int count) throws InterruptedException {
        // Waits up to 10000 ms for count tasks, and the assertion fails if fewer arrive.
        List<JSONObject> received = backend.awaitTasks(count, 10000);
        assertEquals(count, received.size());
        return received;
    }

    private void saveUser() {
        Robolectric.buildActivity(UnityMainActivity.class).setup();
        // Stores the game id, user id, udid and uiid. Later register tasks send them as gameid and
        // user_id.
        GPCPushNotificationHelper.saveRegisterDeviceInfo("1010100001", "u1", "udid", "uiid");
    }

    @Test
    public void dataMessageShowsNotificationReportsArrivalAndReachesOperations() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> payload = data("msg", "Hello commander", "m_qid", "q1");
        // A message with msg and m_qid is shown as a notification. It reports a set_open task with
        // state 2 for its m_qid and is handed to OperationsSDK as the last notification data.
        service.onMessageReceived(new RemoteMessage("sender", payload));

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // Without ex_title a fixed title is used, and the notification text comes from msg.
        assertEquals("Frozen War", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello commander", shown.extras.getString(Notification.EXTRA_TEXT));
        JSONObject task = tasks(1).get(0);
        assertEquals("push", task.getString("business"));
        assertEquals("set_open", task.getString("function"));
        assertEquals("q1", task.getJSONObject("data").getString("message_id"));
        assertEquals("2", task.getJSONObject("data").getString("message_state"));
        assertEquals(payload, OperationsSDK.sharedInstance().getLastNotificationData());

        // Neither the live-chat message nor the uninstall-tracking message adds a notification, so
        // only the first one remains.
        service.onMessageReceived(new RemoteMessage("sender", data("m_livechat", "1", "msg", "chat", "m_qid", "q2")));
        service.onMessageReceived(new RemoteMessage("sender", data("af-uinstall-tracking", "1")));
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void messagesTheRulesHoldBackAreNotShown() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Messages carrying m_crm or m_source, and messages without msg, are held back from the
        // notification tray.
        service.onMessageReceived(new RemoteMessage("s", data("msg", "crm", "m_qid", "q1", "m_crm", "x")));
        service.onMessageReceived(new RemoteMessage("s", data("msg", "silent", "m_qid", "q2", "m_source", "1")));
        service.onMessageReceived(new RemoteMessage("s", data("m_qid", "q3")));
        assertEquals(0, shadowOf(notifications).size());

        // This handler subclass supplies its settings directly, so the filter can be tested on its
        // own. A filter returning false suppresses a message that would otherwise be shown.
        GPCPushMessageHandler handler = new GPCPushMessageHandler(context) {
            protected boolean areNotificationsEnabledInGame() { return true; }
            protected int notificationId() { return 1; }
            public int notificationLargeIcon() { return 0; }
            public int notificationSmallIcon() { return android.R.drawable.star_on; }
            protected String notificationTitle() { return "t"; }
        };
        handler.setPushMessageFliter(show -> false);
        handler.handle(new Intent().putExtra("msg", "filtered").putExtra("m_qid", "q4"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void richLayoutsPostTheirStyleButtonAndTapExtras() throws Exception {
        // A local HTTP server on a free port serves an 8x8 PNG for every path except cut.png. For
        // cut.png it sends half the bytes and then throws, so the download breaks mid-body.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        images.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/cut.png")) {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(png.toByteArray(), 0, png.size() / 2);
                exchange.getResponseBody().flush();
                throw new IOException("connection lost");
            }
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
            // Layouts 1 to 4 each get a title, a body, a link and an image URL. Only layouts 3 and
            // 4 get a button name.
            for (String layout : new String[]{"1", "2", "3", "4"}) {
                service.onMessageReceived(new RemoteMessage("s", data("msg", "m", "m_qid", "q" + layout, "ex_layout", layout,
                        "ex_title", "Title " + layout, "ex_content", "Body " + layout, "extra", "link" + layout,
                        "ex_image_url", "http://127.0.0.1:" + images.getAddress().getPort() + "/pic" + layout + ".png",
                        "ex_button_name", layout.equals("3") || layout.equals("4") ? "Go" : "",
                        "ex_button_extra", "button" + layout)));
            }
            // The images are fetched asynchronously, so the test waits for all four notifications
            // instead of checking right away.
            Wait.until(() -> shadowOf(notifications).size() == 4);

            Answer<String> cut = new Answer<>();
            // A broken download must call onError and must leave no partial cut.png in the
            // downloads directory.
            ImageDownloadHelper.downloadImage(service, "http://127.0.0.1:" + images.getAddress().getPort() + "/cut.png",
                    new ImageDownloadHelper.OnDownloadListener() {
                        public void onComplete(String localPath) { cut.add("complete"); }
                        public void onError(String message) { cut.add("error"); }
                    });
            assertEquals("error", cut.await());
            assertFalse(new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cut.png").exists());
        } finally {
            // Stopped in finally so that a failed assertion doesn't leave the server running.
            images.stop(0);
        }
        // Notifications are keyed by title because their posting order isn't fixed.
        Map<String, Notification> byTitle = new HashMap<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            byTitle.put(n.extras.getString(Notification.EXTRA_TITLE), n);
        }
        // Layout 1 shows the body as big text, and layouts 2 and 4 show the downloaded bitmap as a
        // big picture. Layout 2 has no actions because its button name is empty.
        assertEquals("Body 1", byTitle.get("Title 1").extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue(byTitle.get("Title 2").extras.get(Notification.EXTRA_PICTURE) instanceof Bitmap);
        assertNull(byTitle.get("Title 2").actions);
        assertTrue(byTitle.get("Title 4").extras.get(Notification.EXTRA_PICTURE) instanceof Bitmap);

        Notification three = byTitle.get("Title 3");
        // The tap intent reopens UnityMainActivity with source 1, the message id, the extra link
        // and the whole original payload. The button intent uses source 2 and the button extra,
        // and it carries the same notification_id as the tap.
        Intent tap = shadowOf(three.contentIntent).getSavedIntent();
        assertEquals("q3", tap.getStringExtra("messageId"));
        assertEquals(1, tap.getIntExtra("source", 0));
        assertEquals("link3", tap.getStringExtra("extra"));
        assertEquals("Body 3", tap.getBundleExtra("original_data").getString("ex_content"));
        assertEquals(UnityMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Go", three.actions[0].title.toString());
        Intent button = shadowOf(three.actions[0].actionIntent).getSavedIntent();
        assertEquals(2, button.getIntExtra("source", 0));
        assertEquals("button3", button.getStringExtra("button_extra"));
        assertEquals(tap.getIntExtra("notification_id", -1), button.getIntExtra("notification_id", -2));
    }

    @Test
    public void newTokenGoesToAppsFlyerOrRegistersTheDevice() throws Exception {
        // With the default messaging service, a new token goes to AppsFlyer's uninstall token.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", AppsFlyerLib.getInstance().getUninstallToken());

        saveUser();
        // KeepsToken returns no message handler. With a saved user, its new token is sent as a
        // register task carrying gameid, user_id and FCM as the push type.
        Robolectric.setupService(KeepsToken.class).onNewToken("token-2");
        JSONObject data = tasks(1).get(0).getJSONObject("data");
        assertEquals("register", tasks(1).get(0).getString("function"));
        assertEquals("token-2", data.getString("reg_id"));
        assertEquals("1010100001", data.getString("gameid"));
        assertEquals("u1", data.getString("user_id"));
        assertEquals("FCM", data.getString("push_message_type"));
    }

    public static class KeepsToken extends GPCFCMMessagingService {
        @Override
        protected GPCPushMessageHandler getGPCPushMessageHandler() {
            return null;
        }
    }

    @Test
    public void fcmPushRegistersOncePerTenSecondsUnlessForced() throws Exception {
        saveUser();
        GPCFCMPushNotification push = GPCFCMPushNotification.sharedInstance();
        assertFalse(push.isSupported());
        push.initialize();

        Devices.install(context, "com.google.android.gms");
        assertTrue(push.isSupported());
        push.initialize();
        Wait.until(() -> !backend.tasks().isEmpty());
        JSONObject data = backend.tasks().get(0).getJSONObject("data");
        String token = data.getString("reg_id");
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), token);

        // Setting userId to u1 and setting the key other send nothing, since the next wait expects
        // only two tasks. After OnForciblyRegisterForNextTime, a gameId change registers again
        // with an empty last_reg_id, and changing userId to u2 registers a third time.
        push.SDKValueChanged("userId", "u1");
        push.SDKValueChanged("other", "x");
        Wait.until(() -> true);
        push.OnForciblyRegisterForNextTime();
        push.SDKValueChanged("gameId", "1010100001");
        Wait.until(() -> backend.tasks().size() == 2);
        assertEquals("", backend.tasks().get(1).getJSONObject("data").getString("last_reg_id"));
        push.SDKValueChanged("userId", "u2");
        Wait.until(() -> backend.tasks().size() == 3);
        assertEquals("u2", backend.tasks().get(2).getJSONObject("data").getString("user_id"));
    }

    @Test
    public void openingFromANotificationCachesTheLinkAndMarksItRead() throws Exception {
        // The listener registered here must be removed at the end, because its singleton is only
        // dropped in tearDown.
        GPCPushNotificationHelper.registerUnityMainActivityLifeCycle();
        Bundle original = new Bundle();
        original.putString("k", "v");
        Intent open = new Intent(context, UnityMainActivity.class).putExtra("messageId", "q9").putExtra("messageState", "2")
                .putExtra("notification_id", 5).putExtra("source", 1).putExtra("extra", "link-a").putExtra("original_data", original);
        ActivityController<UnityMainActivity> controller = Robolectric.buildActivity(UnityMainActivity.class, open).setup();
        GPCBridgeWrapperManager.postLifecycleCacheEvent();

        // Source 1 becomes type 1 and the extra becomes the link. Each original_data key can be
        // read through getCustomValue, and the whole bundle as JSON. Opening also reports message
        // state 3 for that message id.
        assertEquals("1", GPCLinkHelper.getType());
        assertEquals("link-a", GPCLinkHelper.getLink());
        assertEquals("v", GPCLinkHelper.getCustomValue("k"));
        assertEquals("{\"k\":\"v\"}", GPCLinkHelper.getOriginalData());
        JSONObject read = tasks(1).get(0).getJSONObject("data");
        assertEquals("q9", read.getString("message_id"));
        assertEquals("3", read.getString("message_state"));

        // A new intent with source 2 replaces the link with button_extra and clears the original
        // data. An intent without extras resets type and link to empty strings.
        controller.pause().newIntent(new Intent().putExtra("source", 2).putExtra("button_extra", "link-b")).resume();
        assertEquals("2", GPCLinkHelper.getType());
        assertEquals("link-b", GPCLinkHelper.getLink());
        assertNull(GPCLinkHelper.getOriginalData());

        controller.pause().newIntent(new Intent()).resume();
        assertEquals("", GPCLinkHelper.getType());
        assertEquals("", GPCLinkHelper.getLink());
        GPCPushNotificationHelper.removeUnityMainActivityLifeCycle();
    }

    @Test
    public void tokenRefreshRegistersTheDevice() throws Exception {
        saveUser();
        // The token-refresh service also registers the current FCM token once a user has been
        // saved.
        Robolectric.setupService(GPCFCMInstanceIDService.class).onTokenRefresh();
        Wait.until(() -> !backend.tasks().isEmpty());
        JSONObject data = backend.tasks().get(0).getJSONObject("data");
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), data.getString("reg_id"));
    }

    @Test
    public void noticeHubGetsRemoteNotificationsAndModuleCallbacks() {
        Robolectric.buildActivity(UnityMainActivity.class).setup();
        List<String> heard = new ArrayList<>();
        GPCNoticeHubHelper.setINoticeHub(new GPCNoticeHubInterface() {
            public void modulePreClose(int module) { heard.add("close" + module); }
            public void onTrigger() { heard.add("trigger"); }
        });
        Map<String, Object> extend = new HashMap<>();
        extend.put("msg", "hub");
        // The extend map itself becomes the last notification data, and the smallIcon and
        // largeIcon strings are parsed to ints.
        GPCBridgeNotificationManager.sharedInstance().postNotification("GPCBridgeNotifyDidReceiveRemoteNotification",
                data("smallIcon", "5", "largeIcon", "6"), extend);
        assertSame(extend, OperationsSDK.sharedInstance().getLastNotificationData());
        assertEquals(5, OperationsSDK.sharedInstance().getLastNotificationConfig().getSmallIcon());
        assertEquals(6, OperationsSDK.sharedInstance().getLastNotificationConfig().getLargeIcon());

        // TSH, LiveChat, GAME_COMMUNITY and PrimeMembership map to modules 0 to 3, and Other
        // reports nothing. The notice hub trigger then reaches onTrigger.
        for (String module : new String[]{"TSH", "LiveChat", "GAME_COMMUNITY", "PrimeMembership", "Other"}) {
            UOPS.sharedInstance().modulePreClose(module);
        }
        UOPS.sharedInstance().getNoticeHub().onActionNotificationNoticeHubTrigger();
        assertEquals(List.of("close0", "close1", "close2", "close3", "trigger"), heard);
    }
}
