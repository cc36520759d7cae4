/*
 * Produces a persistent device identifier for the app, choosing among a stored UDID, the
 * advertising ID, an OAID from the optional MdidSdkHelper library, a "pappus" ID and a random
 * UUID. create is the entry point: getUDID reads the UDID from an external-storage file and from
 * GPCDeviceStorage, and only when both are empty walks the ADID, OAID and UUID sources before
 * checking the result with reviseUDID. Each kind of ID is kept both in GPCDeviceStorage and in a
 * file under a package-named directory on external storage. Those files are used only on API level
 * 28 or lower with the write permission granted. getOAID turns the SDK's asynchronous callback
 * into a synchronous result through a one-slot blocking queue and the volatile await flag, and
 * reset replaces the ID with a fresh random UUID.
 */
package com.garbelix.wrapper.sdk.deviceid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.garbelix.wrapper.sdk.GPCDeviceStorage;
import com.garbelix.wrapper.sdk.wrapper.GPCPPSDeviceStorage;
import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.wrapper.util.LocalStorage;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.PermissionsChecker;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * 设备唯一ID生成对象
 */
public class GPCDeviceIdCreator {
    private static final String TAG = "GPCDeviceIdCreator";
    private static final String FILE_CACHE_UUID_NAME = "/gameinfo.properties";
    private static final String FILE_CACHE_UDID_NAME = "/udid.info";
    private static final String FILE_CACHE_ADID_NAME = "/adid.info";
    private static final String FILE_CACHE_PAPPUS_UUID_NAME = "/game.info";
    private static final String LOCAL_STORAGE_FILE = "storage_oaid_file";
    private static final String OAID_SPEND_TIME = "oaid_spend_time";


    private Context context;
    private GPCDeviceStorage deviceStorage;
    private GPCPPSDeviceStorage ppsDeviceStorage;
    /**
     * Holds only the OAID lookup time under OAID_SPEND_TIME, kept in its own storage file.
     */
    private LocalStorage localStorage;
    /**
     * The OAID callback may run on another thread, so volatile makes the value set in getOAID
     * visible there.
     */
    private volatile boolean await = false;

    /**
     * Capacity one, so it carries a single OAID result from the callback to the waiting poll in
     * getOAID.
     */
    private BlockingQueue<String> blockingQueue;

    public GPCDeviceIdCreator() {
        // Requires UnityPlayer.currentActivity to be non-null when the creator is built.
        this.context = UnityPlayer.currentActivity.getApplicationContext();
        this.deviceStorage = new GPCDeviceStorage(context);
        this.ppsDeviceStorage = new GPCPPSDeviceStorage(context);
        blockingQueue = new LinkedBlockingDeque<>(1);
        localStorage = new LocalStorage(context, LOCAL_STORAGE_FILE);
    }

    private File externalADIDFile() {
        // The name constants start with "/", so the path holds a double separator, which
        // java.io.File collapses into one.
        return new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_ADID_NAME);
    }

    private File externalUDIDFile() {
        return new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_UDID_NAME);
    }

    private File externalUUIDFile() {
        return new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_UUID_NAME);
    }

    private String getADID() {
        return getADID("");
    }

    /**
     * Lookup order is external file, then GPCDeviceStorage, then backId, then the advertising ID
     * service. Only a value from the service is written back to both stores. A non-empty backId
     * means the service is never queried.
     */
    private String getADID(String backId) {
        String adid = getADIDFromExternal();
        if (!TextUtils.isEmpty(adid)){
            LogUtils.i(TAG, "create ADID(File ExternalStorage):" + adid);
            return adid;
        }
        adid = deviceStorage.getADID();
        if (!TextUtils.isEmpty(adid)) {
            LogUtils.i(TAG, "create ADID(GPCDeviceStorage):" + adid);
            return adid;
        }
        if (!TextUtils.isEmpty(backId)) {
            LogUtils.i(TAG, "return backId:" + adid);
            return backId;
        }
        AdvertisingIdClient.Info adInfo = DeviceUtil.getAdvertisingIdInfo(context);
        // A null info leaves adid as whatever GPCDeviceStorage returned, which was empty.
        if (adInfo != null) {
            adid = adInfo.getId();
        }
        if (!TextUtils.isEmpty(adid)) {
            deviceStorage.setADID(adid);
            saveADIDToExternal(adid);
        }
        return adid;
    }

    private String getADIDFromExternal(){
        return getIDFromExternal("ADID",externalADIDFile());
    }

    @SuppressLint({"MissingPermission", "LongLogTag"})
    private String getIDFromExternal(String tag,File file) {
        // On API 29 and up, without the permission, or with unmounted storage this returns "", so
        // only the GPCDeviceStorage copies count.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && !PermissionsChecker.lacksPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            if (!file.exists()) {
                return "";
            }
            try (FileInputStream fis = new FileInputStream(file)) {
                // The whole file is the ID: the buffer is sized from available(), filled by one
                // read and decoded with the platform default charset.
                int length = fis.available();
                byte[] buffer = new byte[length];
                fis.read(buffer);
                LogUtils.i(TAG,"FromExternal "+tag+":"+new String(buffer));
                return new String(buffer);
            } catch (Exception e) {
                LogUtils.e(TAG,"FromExternal "+tag+" fail!");
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    @SuppressLint("LongLogTag")
    private String getOAID() {
        String oaid = "";
        // Below API 21 the SDK is not tried, and a spend time of 0 is recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                //oaid aar不存在时会抛ClassNotFoundException
                Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
                // Start of the interval stored as OAID_SPEND_TIME when a non-empty OAID arrives.
                long startTimestamp = System.currentTimeMillis();
                // Set before InitSdk, whose callback may run at once on this thread.
                await = true;
                int supportOAID = MdidSdkHelper.InitSdk(context, false, (isSupport, supplier) -> {
                    String id = "";
                    // An unsupported device or null supplier still enqueues "", so the poll
                    // returns at once instead of waiting out its timeout.
                    if (isSupport && supplier != null) {
                        id = supplier.getOAID();
                        LogUtils.d(TAG, "get oaid result:" + id);
                    }
                    try {
                        // The callback enqueues only once the caller has set await, and the caller
                        // reads through poll. The queue is empty, so put does not block.
                        if (await) {
                            blockingQueue.put(id);
                        }
                    } catch (IllegalMonitorStateException | InterruptedException e) {
                        e.printStackTrace();
                    }
                });
                //InitSdk返回以下错误码时不会有回调，不等待
                if (supportOAID != 1008611 && supportOAID != 1008612 && supportOAID != 1008613 && supportOAID != 1008615) {
                    try {
                        // Waits at most one second. On timeout poll yields null, which
                        // TextUtils.isEmpty treats as empty, so spend time 0 is stored and null
                        // goes back to getUDID, which then falls back to a UUID.
                        oaid = blockingQueue.poll(1, TimeUnit.SECONDS);
                        LogUtils.d(TAG, "init oaid sdk callback，oaid：" + oaid);
                        if (TextUtils.isEmpty(oaid)) {
                            localStorage.writeLong(OAID_SPEND_TIME, 0L);
                        } else {
                            // Elapsed milliseconds from before InitSdk; a callback after 230 ms
                            // stores 230.
                            localStorage.writeLong(OAID_SPEND_TIME, System.currentTimeMillis() - startTimestamp);
                        }
                        return oaid;
                    } catch (InterruptedException e) {
                        // An interrupt skips the spend-time write and ends in the final return "".
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.e(TAG, "init oaid sdk error:" + supportOAID);
                    localStorage.writeLong(OAID_SPEND_TIME, 0L);
                }
            } catch (ClassNotFoundException e) {
                // Without the library no spend time is written and "" is returned.
                LogUtils.w(TAG, "oaid aar not found! If you are not building a Chinese mainland package. Please ignore this error! ");
            }
        }else{
            localStorage.writeLong(OAID_SPEND_TIME,0L);
        }

        return "";
    }

    private String getPappusDeviceId() {
        // Order is external pappus file, then the pappus storage UUID, then the pappus storage
        // ADID. getUDID uses the result only as a backId.
        String result = getPappusUUIDFromExternal();
        if (!TextUtils.isEmpty(result)) {
            LogUtils.i(TAG, "get pappus external uuid :" + result);
            return result;
        }
        result = ppsDeviceStorage.getUUID();
        if (!TextUtils.isEmpty(result)) {
            LogUtils.i(TAG, "get pappus storage uuid :" + result);
            return result;
        }
        result = ppsDeviceStorage.getADID();
        if (!TextUtils.isEmpty(result)) {
            LogUtils.i(TAG, "get pappus storage adid:" + result);
            return result;
        }
        LogUtils.i(TAG, "get pappus deviceId failed");
        return "";
    }

    private String getPappusUUIDFromExternal() {
        // getIDFromExternal repeats these checks and also requires mounted storage.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && !PermissionsChecker.lacksPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return getIDFromExternal("Pappus UUID", pappusExternalUUIDFile());
        }
        return "";
    }

    /**
     * The branches cover three of the four presence cases. When both copies exist neither is
     * rewritten and the internal value is returned without reviseUDID.
     */
    private String getUDID(boolean isForceUseUUID, boolean isSupportOaid, boolean enableAnonymousSDKId) {
        String udidFromExternal = getUDIDFromExternal();
        LogUtils.i(TAG, "udid External :" + udidFromExternal);
        String udid = deviceStorage.getUDID();
        LogUtils.i(TAG, "udid Internal :" + udid);
        String pappusDeviceId = ""; //PPS UUID和ADID
        if (enableAnonymousSDKId) {
            pappusDeviceId = getPappusDeviceId();
        }

        if (TextUtils.isEmpty(udidFromExternal) && TextUtils.isEmpty(udid)) {
            if (isForceUseUUID) {
                // Even when forced this calls getUUID(false, backId), so an existing UUID or
                // pappus ID is preferred over minting a new one.
                udid = getUUID(pappusDeviceId);
            } else {
                // The pappus ID acts as backId, so when it is non-empty it wins inside getADID,
                // and OAID is never tried.
                udid = getADID(pappusDeviceId);
                if (TextUtils.isEmpty(udid)) {
                    if (isSupportOaid) {
                        udid = getOAID();
                        if (TextUtils.isEmpty(udid)) {
                            LogUtils.i(TAG, "ADID empty.");
                            udid = getUUID(pappusDeviceId);
                        }
                    } else {
                        udid = getUUID(pappusDeviceId);
                    }
                }
            }
            // A malformed candidate is replaced before saving, so neither store receives an ID
            // that isAbnormalId rejects.
            udid = reviseUDID(udid);
            if (!TextUtils.isEmpty(udid)) {
                deviceStorage.setUDID(udid);
                saveUDIDToExternal(udid);
            }
        } else if (!TextUtils.isEmpty(udid) && TextUtils.isEmpty(udidFromExternal)) {
            // Internal only: the value is checked again and then copied to the external file.
            udid = reviseUDID(udid);
            deviceStorage.setUDID(udid);
            saveUDIDToExternal(udid);
        } else if (TextUtils.isEmpty(udid) && !TextUtils.isEmpty(udidFromExternal)) {
            // External only: the checked value is copied back into GPCDeviceStorage. The external
            // file is rewritten only if a later save finds it differs.
            udid = reviseUDID(udidFromExternal);
            deviceStorage.setUDID(udid);
        }
        LogUtils.i(TAG, "return udid:" + udid);
        return udid;
    }

    private String getUDIDFromExternal(){
        return getIDFromExternal("UDID",externalUDIDFile());
    }

    private String getUUID() {
        return getUUID(false, null);
    }

    private String getUUID(Boolean isForceUseUUID) {
        return getUUID(isForceUseUUID, "");
    }

    private String getUUID(Boolean isForceUseUUID, String backId) {
        // When forced, every lookup is skipped and a new random UUID is always minted.
        if (!isForceUseUUID) {
            String uuid = getUUIDFromExternalUUID();
            if (!TextUtils.isEmpty(uuid)){
                LogUtils.i(TAG, "create UUID(File ExternalStorage):" + uuid);
                return uuid;
            }
            uuid = deviceStorage.getUUID();
            if (!TextUtils.isEmpty(uuid)) {
                LogUtils.e(TAG,"get UUID(GPCDeviceStorage):"+uuid);
                return uuid;
            }
            // A backId returned here is not stored as the UUID, so the same lookup repeats next
            // time.
            if (!TextUtils.isEmpty(backId)){
                return backId;
            }
        }
        // A random 36-character UUID, saved to both stores so later unforced calls find it.
        String uuid = UUID.randomUUID().toString();
        deviceStorage.setUUID(uuid);
        saveUUIDToExternal(uuid);
        return uuid;
    }

    private String getUUID(String backId) {
        return getUUID(false, backId);
    }

    private String getUUIDFromExternalUUID() {
        return getIDFromExternal("UUID", externalUUIDFile());
    }

    //为空、过短或所有字符都相同的ID视为异常
    private boolean isAbnormalId(String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        // The length test runs on the raw id, so "--------a" (9 chars) passes here and is judged
        // below.
        if (id.length() < 8) {
            return true;
        } else {
            // Upper-casing and stripping non-alphanumerics makes the check ignore case and
            // separators: "aaaa-AAAA" becomes "AAAAAAAA" and is abnormal, and "--------a" becomes
            // "A" and is abnormal too.
            String str = id.toUpperCase(Locale.US).replaceAll("[^0-9A-Z]+", "");
            for (int i = 0; i < str.length(); i++) {
                for (int j = i + 1; j < str.length(); j++) {
                    // The first differing pair proves the id normal; "00000001" returns false at
                    // i=0, j=7. An empty stripped string skips the loops and counts as abnormal.
                    if (str.charAt(i) != str.charAt(j)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    private File pappusExternalUUIDFile() {
        return new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_PAPPUS_UUID_NAME);
    }

    private String reviseUDID(String uuid) {
        if (isAbnormalId(uuid)) {
            // The fallback uses getUUID with no backId, which may return a UUID already stored
            // rather than a new one.
            return this.getUUID();
        } else {
            return uuid;
        }
    }

    private void saveADIDToExternal(String adid) {
        // The current file content is read first, so the save can skip rewriting an identical
        // value.
        saveIDToExternal(externalADIDFile(), getADIDFromExternal(), adid);
    }

    /**
     * oldId is read by the caller before this runs. The file is rewritten only when it is
     * missing or its content differs, and an empty id is never written.
     */
    @SuppressLint("LongLogTag")
    private void saveIDToExternal(File file, String oldId, String id) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && !PermissionsChecker.lacksPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (TextUtils.isEmpty(id)) {
                return;
            }
            // Missing permission, API 29 and up, or unmounted storage make the save a silent
            // no-op.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                LogUtils.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
                String filePath = Environment.getExternalStorageDirectory().getPath()
                        + "/" + DeviceUtil.getAppPackageName(context);
                File cacheFile = new File(filePath);
                if (!cacheFile.exists()) {
                    // mkdir creates only the package directory, one level under the external
                    // storage root.
                    cacheFile.mkdir();
                }

                if (!file.exists()) {
                    write(file, id);
                } else if (!TextUtils.equals(oldId, id)) {
                    write(file, id);
                }
            }
        }
    }

    private void saveUDIDToExternal(String udid) {
        saveIDToExternal(externalUDIDFile(), getUDIDFromExternal(), udid);
    }

    private void saveUUIDToExternal(String uuid) {
        saveIDToExternal(externalUUIDFile(), getUUIDFromExternalUUID(), uuid);
    }

    @SuppressLint("LongLogTag")
    private void write(File file, String id) {
        // FileOutputStream truncates, so the file holds only the new ID, encoded with the platform
        // default charset.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(id.getBytes());
            LogUtils.i(TAG, "save id success");
        } catch (Exception e) {
            e.getStackTrace();
            LogUtils.e(TAG, "save id failed");
        }
    }

    @SuppressLint({"HardwareIds", "LongLogTag"})
    public String create(boolean isForceUseUUID, boolean isSupportOaid, boolean enableAnonymousSDKId) {
        LogUtils.i(TAG, "isForceUseUUID:" + isForceUseUUID);
        LogUtils.i(TAG, "isSupportOaid:" + isSupportOaid);
        LogUtils.i(TAG, "enableAnonymousSDKId:" + enableAnonymousSDKId);
        return getUDID(isForceUseUUID, isSupportOaid, enableAnonymousSDKId);
    }

    public String reset() {
        // Mints and stores a new UUID in both UUID stores. Only the internal UDID is replaced, not
        // the external UDID file, and getUDID prefers the internal copy when both exist, so later
        // create calls return this UUID.
        String uuid = getUUID(true);
        deviceStorage.setUDID(uuid);
        saveUUIDToExternal(uuid);
        return uuid;
    }

}
