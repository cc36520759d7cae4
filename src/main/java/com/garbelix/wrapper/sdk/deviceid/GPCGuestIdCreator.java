/*
 * Keeps one guest ID for the app in two copies, GPCDeviceStorage and a text file on shared
 * external storage. create generates a new ID through GPCDeviceIdCreator only when both copies are
 * empty. Otherwise it copies whichever side has a value to the empty side, swapping an abnormal
 * value for a random UUID on the way. reset writes a fresh random UUID to both copies.
 */
package com.garbelix.wrapper.sdk.deviceid;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.GPCDeviceStorage;
import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.PermissionsChecker;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.UUID;

/**
 * 創建GuestId
 */
public class GPCGuestIdCreator {

    private static final String TAG = "GPCGuestIdCreator";

    private static final String FILE_CACHE_GUEST_ID_NAME = "/guest_id.info";

    private Context context;
    private GPCDeviceStorage deviceStorage;
    private GPCDeviceIdCreator deviceIdCreator;

    /**
     * Needs UnityPlayer.currentActivity to be set; only its application context is kept.
     */
    public GPCGuestIdCreator() {
        this.context = UnityPlayer.currentActivity.getApplicationContext();
        this.deviceStorage = new GPCDeviceStorage(this.context);
        this.deviceIdCreator = new GPCDeviceIdCreator();
    }

    /**
     * When both copies exist the stored one wins, even if the file differs, and nothing is
     * rewritten; an empty string from either source counts as missing.
     */
    private String getGuestID(boolean isForceUseUUID, boolean isSupportOaid, boolean enableAnonymousSDKId) {
        String externalGuestID = this.getGuestIDFromExternal();
        String storageGuestID = this.deviceStorage.getGuestID();

        String guestID;

        if ((TextUtils.isEmpty(externalGuestID) && TextUtils.isEmpty(storageGuestID))) {
            // 没有存储
            guestID = this.deviceIdCreator.create(isForceUseUUID, isSupportOaid, enableAnonymousSDKId);
            // A newly created ID is saved as is, without going through reviseGuestID.
            this.deviceStorage.setGuestID(guestID);
            this.saveGuestIDToExternal(guestID);

        } else if (!TextUtils.isEmpty(storageGuestID) && TextUtils.isEmpty(externalGuestID)) {
            // sdcard上没有存储，就把cache上的数据拷贝过去
            guestID = this.reviseGuestID(storageGuestID);
            // The revised ID is returned and written only to the external file.
            this.saveGuestIDToExternal(guestID);

        } else if (TextUtils.isEmpty(storageGuestID) && !TextUtils.isEmpty(externalGuestID)) {
            // cache上没存储，就把sdcard上的数据拷贝过去
            guestID = this.reviseGuestID(externalGuestID);
            // Mirror case: the revised external value goes only to storage and is returned.
            this.deviceStorage.setGuestID(guestID);

        } else {
            // 两边都有存储
            guestID = storageGuestID;
        }

        LogUtils.i(TAG, "return guestID:" + guestID);
        return guestID;
    }

    private File externalGuestIDFile() {
        return new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_GUEST_ID_NAME);
    }

    private String getGuestIDFromExternal() {
        return getIDFromExternal("GuestID", externalGuestIDFile());
    }

    /**
     * Every failure path returns "" rather than null, so callers test only with TextUtils.isEmpty;
     * tag just labels the log lines.
     */
    private String getIDFromExternal(String tag, File file) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return "";
        }

        if (PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "";
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return "";
        }

        LogUtils.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");

        if (!file.exists()) {
            return "";
        }

        try (FileInputStream stream = new FileInputStream(file)) {
            // The bytes are decoded with the platform default charset, the same one write uses to
            // encode them.
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            LogUtils.i(TAG, "FromExternal " + tag + ":" + new String(buffer));
            return new String(buffer);
        } catch (Exception e) {
            LogUtils.e(TAG, "FromExternal " + tag + " fail!");
            e.printStackTrace();
        }

        return "";
    }

    private String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Rejects IDs that are empty, shorter than 8 characters, or a single repeated letter or digit
     * once case and other characters are ignored. For example "aaaa-AAAA" has 9 characters,
     * becomes "AAAAAAAA" and is rejected, while "ab12cd34" passes at its first differing pair.
     */
    private boolean isAbnormalId(String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }

        // id长度过短
        if (id.length() < 8) {
            return true;
        }

        id = id.toUpperCase(Locale.US);
        // An ID made only of separators, such as "--------", becomes empty here, skips the loop
        // and is rejected.
        id = id.replaceAll("[^0-9A-Z]+", "");

        // 字符单调、连续不断
        for (int i = 0; i < id.length(); i++) {
            for (int j = i + 1; j < id.length(); j++) {
                if (id.charAt(i) != id.charAt(j)) {
                    return false;
                }
            }
        }

        return true;
    }

    private String reviseGuestID(String guestID) {
        if (isAbnormalId(guestID)) {
            // 用随机的补上
            return getUUID();
        }
        return guestID;
    }

    /**
     * Passes the file's current contents as the previous ID, so the file is rewritten only when
     * its value changes.
     */
    private void saveGuestIDToExternal(String guestID) {
        saveIDToExternal(externalGuestIDFile(), getGuestIDFromExternal(), guestID);
    }

    /**
     * Uses the same version, permission and mount gates as the reader and also skips an empty ID,
     * so it can silently do nothing.
     */
    private void saveIDToExternal(File file, String preID, String curID) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return;
        }

        if (PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        if (TextUtils.isEmpty(curID)) {
            return;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        LogUtils.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");

        String path = Environment.getExternalStorageDirectory().getPath() + "/" + DeviceUtil.getAppPackageName(context);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // 文件还没创建的时候，就新建并写入用户ID
        if (!file.exists()) {
            write(file, curID);
        } else if (!TextUtils.equals(preID, curID)) {
            // id和本地缓存不符合，加以覆盖
            write(file, curID);
        }
    }

    /**
     * Failures are logged and swallowed; the caller gets no signal.
     */
    private void write(File file, String userID) {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(userID.getBytes());
            LogUtils.i(TAG, "save id success");
        } catch (Exception e) {
            e.getStackTrace();
            LogUtils.e(TAG, "save id failed");
        }
    }

    public String create(boolean isForceUseUUID, boolean isSupportOaid, boolean enableAnonymousSDKId) {
        LogUtils.i(TAG, "isForceUseUUID:" + isForceUseUUID);
        LogUtils.i(TAG, "isSupportOaid:" + isSupportOaid);
        LogUtils.i(TAG, "enableAnonymousSDKId:" + enableAnonymousSDKId);
        return getGuestID(isForceUseUUID, isSupportOaid, enableAnonymousSDKId);
    }

    /**
     * Ignores both current copies and GPCDeviceIdCreator, and writes the new UUID to storage and,
     * when allowed, to the file.
     */
    public String reset() {
        String newGuestID = getUUID();
        deviceStorage.setGuestID(newGuestID);
        saveGuestIDToExternal(newGuestID);
        return newGuestID;
    }
}
