/*
 * Persists device identifiers and an emulator flag in one named LocalStorage file, with one key
 * per value and a getter and setter for each key. Every setter is synchronized on the instance,
 * but among the getters only getGuestID and getUDID are. The string setters turn null into an
 * empty string before writing, except setIncreasedDeviceUID, which skips the write. Every setter
 * except setIncreasedDeviceUID logs the value it writes. Getters read storage on each call and
 * cache nothing in the object.
 */
package com.garbelix.wrapper.sdk;

import android.content.Context;

import com.garbelix.wrapper.util.LocalStorage;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

public class GPCDeviceStorage {
    private static final String TAG = "GPCDeviceStorage";
    /**
     * File name handed to LocalStorage, so every instance works on the same stored file; changing
     * it leaves previously stored IDs in the old file, unread.
     */
    public final static String storageName = "IGGSDK_deviceUID_file";
    private LocalStorage storage;

    public GPCDeviceStorage(Context context) {
        // A null context is only logged; construction goes on and passes null to LocalStorage.
        if (context == null) {
            LogUtils.e(TAG, "context\uff1a null");
        }
        storage = new LocalStorage(context, storageName);
    }

    public String currentDeviceUID() {
        // The key is read twice, once for the log line and once for the returned value.
        LogUtils.i(TAG, "Read current storage DeviceUID\uff1a " + storage.readString("deviceUID"));
        return storage.readString("deviceUID");
    }

    public String getADID() {
        return this.storage.readString("ADID");
    }

    public boolean getEmulatorFlag() {
        return this.storage.readBoolean("EmulatorFlag");
    }
    
    public synchronized String getGuestID() {
        return this.storage.readString("GuestID");
    }
    
    public String getIncreasedDeviceUID() {
        return this.storage.readString("IncreasedDeviceUID");
    }

    public synchronized String getUDID() {
        return this.storage.readString("UDID");
    }

    public String getUIID() {
        return this.storage.readString("UIID");
    }

    public String getUUID() {
        return this.storage.readString("UUID");
    }
    
    public synchronized void setADID(String ADID) {
        // Null is turned into an empty string, so the key is always overwritten rather than left
        // holding its previous value.
        if (ADID == null) {
            ADID = "";
        }
        LogUtils.i(TAG, "Storage ADID\uff1a " + ADID);
        this.storage.writeString("ADID", ADID);
    }

    public synchronized void setDeviceUID(String deviceUID) {
        if (deviceUID == null) {
            deviceUID = "";
        }
        LogUtils.i(TAG, "Storage setDeviceUID\uff1a " + deviceUID);
        this.storage.writeString("deviceUID", deviceUID);
    }
    
    /**
     * Stored under its own boolean key, which getEmulatorFlag reads back.
     */
    public synchronized void setEmulatorFlag(boolean flag) {
        LogUtils.i(TAG, "Storage setEmulatorFlag\uff1a " + flag);
        this.storage.writeBoolean("EmulatorFlag", flag);
    }

    public synchronized void setGuestID(String guestID) {
        if (guestID == null) {
            guestID = "";
        }
        LogUtils.i(TAG, "Storage guestID\uff1a " + guestID);
        this.storage.writeString("GuestID", guestID);
    }
    
    public synchronized void setIncreasedDeviceUID(String increasedDeviceUID) {
        // Unlike the other string setters, null leaves the stored value untouched instead of
        // clearing it, and nothing is logged.
        if(increasedDeviceUID == null){
            return;
        }
        this.storage.writeString("IncreasedDeviceUID", increasedDeviceUID);
    }

    public synchronized void setUDID(String UDID) {
        if (UDID == null) {
            UDID = "";
        }
        LogUtils.i(TAG, "Storage UDID\uff1a " + UDID);
        this.storage.writeString("UDID", UDID);
    }

    public synchronized void setUIID(String UIID) {
        if (UIID == null) {
            UIID = "";
        }
        LogUtils.i(TAG, "Storage UIID\uff1a " + UIID);
        this.storage.writeString("UIID", UIID);
    }
    
    public synchronized void setUUID(String uuid) {
        if (uuid == null) {
            uuid = "";
        }
        LogUtils.i(TAG, "Storage uuid\uff1a " + uuid);
        this.storage.writeString("UUID", uuid);
    }
}
