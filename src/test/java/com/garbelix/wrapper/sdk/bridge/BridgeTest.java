/*
 * Checks the bridge between the Unity host and the lifecycle listeners registered with
 * GPCBridgeWrapperManager. Activity and application callbacks that happen before
 * postLifecycleCacheEvent are held in a cache and replayed in order when it is called; later
 * callbacks reach listeners at once. Both recorders append strings to one events list, so order
 * and arguments are compared as a single list. A separate test checks that
 * GPCBridgeNotificationManager sends each notification to every observer until that observer is
 * removed.
 */
package com.garbelix.wrapper.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Singletons;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * The events list is cleared mid-test to separate the cached replay from live forwarding.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void dropBridge() {
        // The lifecycle managers are static singletons held in a field named "instance". Dropping
        // them keeps one test's listeners and cached events from reaching the next test.
        Singletons.drop(GPCBridgeUnityMainActivityLifeCycleManager.class, "instance");
        Singletons.drop(GPCBridgeUnityMainApplicationLifeCycleManager.class, "instance");
    }

    @Test
    public void activityCallbacksAreCachedUntilPostedThenForwarded() {
        GPCBridgeWrapperManager.addUnityMainActivityLifeCycle(new ActivityRecorder());
        // The "k" extra lets each recorded callback show which intent it received.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("k", "v");
        ActivityController<UnityMainActivity> controller = Robolectric.buildActivity(UnityMainActivity.class, launch).setup();
        // setup runs create, start and resume, but nothing reaches the recorder before the cache
        // is posted.
        assertTrue(events.isEmpty());

        GPCBridgeWrapperManager.postLifecycleCacheEvent();
        // The replay keeps the original order and hands over the launch intent, whose extra is
        // "v".
        assertEquals(List.of("create", "start:v", "resume:v"), events);

        events.clear();
        UnityMainActivity activity = controller.get();
        // Once posted, callbacks are forwarded as they happen: pause and stop still report the
        // launch intent's "v", while onNewIntent gets the new intent's "w".
        controller.pause().stop();
        controller.newIntent(new Intent().putExtra("k", "w"));
        activity.startActivityForResult(new Intent("pick"), 7);
        // RESULT_OK is -1, which gives "result:7/-1".
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(9, new String[]{"p"}, new int[]{0});
        controller.destroy();
        assertEquals(List.of("pause:v", "stop:v", "newIntent:w", "result:7/-1", "permissions:9/p", "destroy"), events);
    }

    @Test
    public void applicationCallbacksAreCachedUntilPostedThenForwarded() {
        Application app = RuntimeEnvironment.getApplication();
        GPCBridgeWrapperManager.addUnityMainApplicationLifeCycle(new ApplicationRecorder());
        // The bridge was created with the application above, so its onCreate waits in the cache.
        app.onConfigurationChanged(new Configuration());
        assertTrue(events.isEmpty());

        GPCBridgeWrapperManager.postLifecycleCacheEvent();
        // The replay delivers onCreate with the application's package name, then the configuration
        // change that came after registration but before posting.
        assertEquals(List.of("create:" + app.getPackageName(), "configuration"), events);

        events.clear();
        app.onLowMemory();
        // The trim level 15 is passed through unchanged.
        app.onTrimMemory(15);
        app.onTerminate();
        assertEquals(List.of("lowMemory", "trim:15", "terminate"), events);
    }

    @Test
    public void notificationsReachEveryObserverUntilRemoved() {
        // sharedInstance is not dropped in @After, so this test removes both observers itself.
        GPCBridgeNotificationManager manager = GPCBridgeNotificationManager.sharedInstance();
        List<GPCBridgeNotification> first = new ArrayList<>();
        List<GPCBridgeNotification> second = new ArrayList<>();
        IGPCBridgeNotificationObserver a = first::add;
        IGPCBridgeNotificationObserver b = second::add;
        manager.addObserver(a);
        manager.addObserver(b);
        Map<String, String> param = new HashMap<>();
        param.put("smallIcon", "1");
        Map<String, Object> extend = new HashMap<>();

        // b is removed between the two posts, so a receives both notifications and b only the
        // first.
        manager.postNotification("name", param, extend);
        manager.removeObserver(b);
        manager.postNotification("again", param, extend);
        manager.removeObserver(a);

        assertEquals(2, first.size());
        assertEquals("name", first.get(0).name);
        // assertSame shows that the notification carries the caller's own param and extend maps
        // rather than copies.
        assertSame(param, first.get(0).param);
        assertSame(extend, first.get(0).extend);
        assertEquals(1, second.size());
    }

    /**
     * This is an inner class so that its callbacks can write to the test's events list.
     */
    private class ActivityRecorder implements IGPCBridgeUnityMainActivityLifeCycle {
        public void onCreate(Bundle savedInstanceState) { events.add("create"); }
        public void onStart(Context context, Intent intent) { events.add("start:" + intent.getStringExtra("k")); }
        public void onResume(Context context, Intent intent) { events.add("resume:" + intent.getStringExtra("k")); }
        public void onPause(Context context, Intent intent) { events.add("pause:" + intent.getStringExtra("k")); }
        public void onStop(Context context, Intent intent) { events.add("stop:" + intent.getStringExtra("k")); }
        public void onNewIntent(Context context, Intent intent) { events.add("newIntent:" + intent.getStringExtra("k")); }
        public void onDestroy() { events.add("destroy"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result:" + requestCode + "/" + resultCode); }
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { events.add("permissions:" + requestCode + "/" + permissions[0]); }
    }

    private class ApplicationRecorder implements IGPCBridgeUnityMainApplicationLifeCycle {
        public void onCreate(Application application) { events.add("create:" + application.getPackageName()); }
        public void onConfigurationChanged(Configuration configuration) { events.add("configuration"); }
        public void onLowMemory() { events.add("lowMemory"); }
        public void onTerminate() { events.add("terminate"); }
        public void onTrimMemory(int level) { events.add("trim:" + level); }
    }
}
