package com.garbelix.wrapper.sdk.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Answer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrapperRegisterCenterTest {
    private UnityMainActivity activity;
    private WrapperRegisterCenter center;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        center = WrapperRegisterCenter.getInstance();
    }

    private static JSONObject data(String reply) throws Exception {
        JSONObject json = new JSONObject(reply);
        assertEquals(0, json.getInt("code"));
        return json.getJSONObject("data");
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
        activity.onRequestPermissionsResult(77, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        return data(answer.await()).getString("method");
    }

    @Test
    public void builtInEventsAnswerAtOnce() throws Exception {
        assertTrue(data(center.call("APIUtils_IsAtLeastT", "")).getBoolean("result"));
        assertEquals("Frozen War", data(center.call("PermissionsChecker_getAppName", "")).getString("result"));
        JSONObject unknown = new JSONObject(center.call("DeviceUtil_gotoAppPermissionSettingPage", ""));
        assertEquals(2, unknown.getInt("code"));
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("", center.call("PermissionsHelper_hasPermission", "{\"permission\":\"CAMERA\"}"));
    }

    @Test
    public void permissionEventsCheckAndRequestThroughTheActivity() throws Exception {
        center.register();
        assertFalse(data(center.call("PermissionsHelper_hasPermission", "{\"permission\":\"CAMERA\"}")).getBoolean("result"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(data(center.call("PermissionsHelper_hasPermission", "{\"permission\":\"POST_NOTIFICATIONS\"}")).getBoolean("result"));
        assertEquals(1, new JSONObject(center.call("PermissionsHelper_hasPermission", "not json")).getInt("code"));

        assertEquals("onPermissionGranted", request("BLUETOOTH"));
        assertEquals("onPermissionDeniedAndNoAsked", deny());
        assertEquals("onGotoPermissionSettingPage", deny());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertEquals("onPermissionDenied", deny());

        Answer<String> granted = new Answer<>();
        center.call("PermissionsHelper_requestPermission", "{\"permission\":\"CAMERA\",\"requestCode\":78}", granted::add);
        activity.onRequestPermissionsResult(78, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("onPermissionGranted", data(granted.await()).getString("method"));

        center.call("PermissionsHelper_requestPermission", "{oops", granted::add);
        assertEquals(1, new JSONObject(granted.await(2)).getInt("code"));
        center.unregister();
        assertEquals("", center.call("PermissionsHelper_hasPermission", "{\"permission\":\"CAMERA\"}"));
    }
}
