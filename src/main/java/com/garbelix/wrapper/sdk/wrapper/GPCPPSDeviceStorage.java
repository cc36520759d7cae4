/*
 * Reads device identifiers stored as strings under fixed keys in the "udid_file" local storage;
 * the shown code only reads these keys and never writes them.
 */
package com.garbelix.wrapper.sdk.wrapper;

import android.content.Context;

import com.garbelix.wrapper.util.LocalStorage;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

public class GPCPPSDeviceStorage {
  private static final String TAG = "GPCPPSDeviceStorage";
  private static final String UDID_STORAGE = "udid_file";

  private LocalStorage storage;

  public GPCPPSDeviceStorage(Context context) {
    // A null context is only logged, and the storage is still created with it.
    if(context == null){
      LogUtils.e(TAG, "context：" + " null");
    }
    this.storage = new LocalStorage(context, UDID_STORAGE);
  }

  public String currentUDID() {
    LogUtils.i(TAG, "Read current UDID： " + this.storage.readString("udid_value"));
    return this.storage.readString("udid_value");
  }

  public String getADID() {
    return this.storage.readString("adid_value");
  }

  public String getUUID() {
    return this.storage.readString("uuid_value");
  }
}
