package com.garbelix.wrapper.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

/**
 * Permission checks, and asking for a permission with an explanation first.
 */
public class PermissionsChecker {
    public static final int REQUEST_CODE = 0x5043;

    public static boolean lacksPermissions(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Explains why the permission is needed; "know" then asks the system for it and "go" opens the
     * app's settings page, where a permission denied for good can still be granted.
     */
    public static void request(final Activity activity, final String permission, String knowActionTip, String goActionTip,
                               String permissionsMessageTip, String permissionsTitleTip) {
        new AlertDialog.Builder(activity)
                .setTitle(permissionsTitleTip)
                .setMessage(permissionsMessageTip)
                .setPositiveButton(knowActionTip, (dialog, which) ->
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE))
                .setNegativeButton(goActionTip, (dialog, which) -> DeviceUtil.gotoAppPermissionSettingPage())
                .show();
    }

    /**
     * The game's name as the launcher shows it.
     */
    public static String getAppName() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
