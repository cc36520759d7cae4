/*
 * Maps short permission names such as "CAMERA" to Android permission strings, checks them against
 * the current Unity activity, and requests one at a time. requestPermission stores the listener,
 * request code and name in instance fields. The activity's permission result must then be passed
 * to onRequestPermissionsResult on this same object, which matches the code and calls one of four
 * listener callbacks. A private SharedPreferences file keeps one flag per platform permission, so
 * a denial without rationale can be told apart from a repeated one.
 */
package com.garbelix.wrapper.sdk.permissions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsHelper {

    private static final String TAG = "PermissionsHelper";

    public interface OnRequestPermissionResultListener {
        void onPermissionGranted();

        void onPermissionDenied();

        void onPermissionDeniedAndNoAsked();

        void onGotoPermissionSettingPage();
    }

    private OnRequestPermissionResultListener currentOnRequestPermissionResultListener;
    /**
     * Static, so every instance and addPermission share one table; putting an existing key
     * replaces its value.
     */
    private static Map<String, String> permissionsMap = new HashMap<String, String>();
    private int currentRequestCode;
    private String currentPermission;

    public static void addPermission(String permissionName, String permission) {
        permissionsMap.put(permissionName, permission);
    }

    /**
     * Each construction puts both defaults again, overwriting any earlier addPermission
     * replacement of CAMERA or POST_NOTIFICATIONS.
     */
    public PermissionsHelper() {
        permissionsMap.put("CAMERA", "android.permission.CAMERA");
        permissionsMap.put("POST_NOTIFICATIONS", "android.permission.POST_NOTIFICATIONS");
    }

    /**
     * Empty or unmapped names give false instead of reaching the platform check.
     */
    public boolean hasPermission(String gpcPermission) {
        if (TextUtils.isEmpty(gpcPermission))
            return false;

        if (!permissionsMap.containsKey(gpcPermission))
            return false;

        return ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, permissionsMap.get(gpcPermission)) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Results whose request code differs from the last requestPermission are ignored. The listener
     * must already have been set by requestPermission.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == currentRequestCode) {

            // Only a single-entry result is evaluated. An empty array, from an interrupted request,
            // is reported as denied; any other length as granted.
            if (grantResults.length == 1 && !TextUtils.isEmpty(currentPermission)) {

                SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences("PermissionsHelper", Context.MODE_PRIVATE);
                // Read before the writes below, so it holds the previous outcome; it is true when
                // nothing has been stored yet.
                boolean isFirstRequest = sharedPreferences.getBoolean(permissions[0], true);
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    currentOnRequestPermissionResultListener.onPermissionGranted();
                } else {
                    // Whether the user may still be asked again for this permission
                    boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                            UnityPlayer.currentActivity,
                            permissionsMap.get(currentPermission));
                    if (shouldShowRationale) {
                        sharedPreferences.edit().putBoolean(permissions[0], true).commit();
                        currentOnRequestPermissionResultListener.onPermissionDenied();
                    } else {
                        sharedPreferences.edit().putBoolean(permissions[0], false).commit();
                        // Trace: on the first denial without rationale the flag is absent, so this
                        // reports onPermissionDeniedAndNoAsked and stores false. The next such
                        // denial reads false and reports onGotoPermissionSettingPage. A denial
                        // with rationale sets the flag back to true.
                        if (isFirstRequest) {
                            currentOnRequestPermissionResultListener.onPermissionDeniedAndNoAsked();

                        } else {
                            currentOnRequestPermissionResultListener.onGotoPermissionSettingPage();
                        }
                    }
                }
            } else if (grantResults.length == 0) {
                currentOnRequestPermissionResultListener.onPermissionDenied();
            } else {
                currentOnRequestPermissionResultListener.onPermissionGranted();
            }
        }

    }


    /**
     * The listener is replaced before any check, so the immediate-grant paths below also report to
     * the new listener. Those paths leave currentRequestCode and currentPermission unchanged.
     */
    public void requestPermission(String gpcPermission, int requestCode, OnRequestPermissionResultListener onRequestPermissionResultListener) {
        currentOnRequestPermissionResultListener = onRequestPermissionResultListener;

        if (TextUtils.isEmpty(gpcPermission)) {

            currentOnRequestPermissionResultListener.onPermissionGranted();
            return;
        }

        List<String> platformPermissionList = new ArrayList<>();
        if (permissionsMap.containsKey(gpcPermission)) {
            platformPermissionList.add(permissionsMap.get(gpcPermission));
        } else {
            LogUtils.w(TAG, "has not permission:" + gpcPermission);
        }


        if (platformPermissionList.size() == 0) {
            // No permission needs to be requested
            currentOnRequestPermissionResultListener.onPermissionGranted();
            return;
        }


        // The list holds at most one entry, so only it is requested.
        String[] platformPermissions = {platformPermissionList.get(0)};
        for (String platformPermission : platformPermissionList)
            LogUtils.d(TAG, "request platformPermission:" + platformPermission);

        // These are set just before the system request so the result can be matched. A second
        // request before the first result arrives replaces them.
        currentRequestCode = requestCode;
        currentPermission = gpcPermission;

        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                platformPermissions, requestCode
        );
    }

}
