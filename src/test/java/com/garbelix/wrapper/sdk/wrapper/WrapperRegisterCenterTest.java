/*
 * Tests WrapperRegisterCenter, which routes events by name with a JSON payload and replies with
 * JSON holding a code and a data object. Built-in events answer at once through the return value
 * of call. Permission events exist only after register(), and permission requests reply later
 * through the given callback, once the activity's permission result comes back. That result
 * reaches the center through a lifecycle listener that sends it again as an event, so
 * scriptForwardsPermissionResults must be installed before any request. Both singletons are
 * dropped after each test, so the next test starts unregistered and with no listeners.
 */
package com.garbelix.wrapper.sdk.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Answer;
import com.garbelix.testing.Singletons;
import com.garbelix.testing.Wait;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivityLifeCycleAdapter;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivityLifeCycleManager;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WrapperRegisterCenterTest {
    private UnityMainActivity activity;
    private WrapperRegisterCenter center;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        center = WrapperRegisterCenter.getInstance();
    }

    @After
    public void dropBridge() {
        Singletons.drop(GPCBridgeUnityMainActivityLifeCycleManager.class, "instance");
        Singletons.drop(WrapperRegisterCenter.class, "instance");
    }

    /** The script hears the activity's permission result through its bridge listener and sends it as an event. */
    private void scriptForwardsPermissionResults() {
        GPCBridgeWrapperManager.addUnityMainActivityLifeCycle(new GPCBridgeUnityMainActivityLifeCycleAdapter() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // The payload is built by hand; for a denied camera request it reads
                // {"requestCode":77,"permissions":["android.permission.CAMERA"],"grantResults":[-1]},
                // because Arrays.toString of an int array is already in JSON array form.
                center.call("PermissionsHelper_onRequestPermissionsResult", "{\"requestCode\":" + requestCode
                        + ",\"permissions\":" + new JSONArray(Arrays.asList(permissions)) + ",\"grantResults\":" + Arrays.toString(grantResults) + "}");
            }
        });
    }

    private static JSONObject data(String reply) throws Exception {
        JSONObject json = new JSONObject(reply);
        // Code 0 marks success; malformed payloads come back with code 1 instead.
        assertEquals(0, json.getInt("code"));
        return json.getJSONObject("data");
    }

    /** The system's permission screen answers the activity's pending request. */
    private void answerPermission(String permission, int result) {
        // Robolectric runs the permission request as an activity started for a result; answering
        // its intent with the permission name and result array completes the request.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private String request(String permission) throws Exception {
        Answer<String> answer = new Answer<>();
        center.call("PermissionsHelper_requestPermission", "{\"permission\":\"" + permission + "\",\"requestCode\":77}",
                result -> answer.add(result));
        return data(answer.await()).getString("method");
    }

    private String deny() throws Exception {
        Answer<String> answer = new Answer<>();
        center.call("PermissionsHelper_requestPermission", "{\"permission\":\"CAMERA\",\"requestCode\":77}",
                result -> answer.add(result));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        Wait.until(() -> true);
        // The callback must have fired exactly once for this request.
        assertEquals(1, answer.all().size());
        return data(answer.await()).getString("method");
    }

    @Test
    public void builtInEventsAnswerAtOnce() throws Exception {
        assertTrue(data(center.call("APIUtils_IsAtLeastT", "")).getBoolean("result"));
        assertEquals("Frozen War", data(center.call("PermissionsChecker_getAppName", "")).getString("result"));
        assertEquals(0, new JSONObject(center.call("DeviceUtil_gotoAppPermissionSettingPage", "")).getInt("code"));
        // The settings event opens the app details screen for this app.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Before register() the permission events are unknown, and call returns an empty string.
        assertEquals("", center.call("PermissionsHelper_hasPermission", "{\"permission\":\"CAMERA\"}"));
    }

    @Test
    public void permissionEventsCheckAndRequestThroughTheActivity() throws Exception {
        WrapperRegisterCenter.getInstance().register();
        scriptForwardsPermissionResults();
        assertFalse(data(center.call("PermissionsHelper_hasPermission", "{\"permission\":\"CAMERA\"}")).getBoolean("result"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(data(center.call("PermissionsHelper_hasPermission", "{\"permission\":\"POST_NOTIFICATIONS\"}")).getBoolean("result"));
        // A payload that is not JSON gives code 1 instead of an exception.
        assertEquals(1, new JSONObject(center.call("PermissionsHelper_hasPermission", "not json")).getInt("code"));

        // A BLUETOOTH request is answered as granted without a permission screen that needs an
        // answer.
        assertEquals("onPermissionGranted", request("BLUETOOTH"));
        // The same denied request yields a different method each time: the first denial with no
        // rationale, a repeat denial with none, and a denial once the system asks for a rationale.
        assertEquals("onPermissionDeniedAndNoAsked", deny());
        assertEquals("onGotoPermissionSettingPage", deny());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertEquals("onPermissionDenied", deny());

        Answer<String> granted = new Answer<>();
        center.call("PermissionsHelper_requestPermission", "{\"permission\":\"CAMERA\",\"requestCode\":78}", granted::add);
        answerPermission(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        assertEquals("onPermissionGranted", data(granted.await()).getString("method"));

        Answer<String> interrupted = new Answer<>();
        center.call("PermissionsHelper_requestPermission", "{\"permission\":\"CAMERA\",\"requestCode\":79}", interrupted::add);
        // A cancelled permission screen with no data counts as a denial.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("onPermissionDenied", data(interrupted.await()).getString("method"));

        // A malformed request payload still answers through the callback, with code 1.
        center.call("PermissionsHelper_requestPermission", "{oops", granted::add);
        assertEquals(1, new JSONObject(granted.await(2)).getInt("code"));
        center.unregister();
        // After unregister the permission events are gone again.
        assertEquals("", center.call("PermissionsHelper_hasPermission", "{\"permission\":\"CAMERA\"}"));
    }
}
