/*
 * Routes string events with string data to handlers through one entry point for the process. The
 * synchronous call answers three built-in names directly, building each reply through
 * WrapperResult. It sends any other name to the shared WrapperObserver, whose first observer
 * produces the reply. The listener form skips the built-in names and goes straight to the
 * observers. Observer-backed events only get answers after register has run; until then those
 * calls return an empty string.
 */
package com.garbelix.wrapper.sdk.wrapper;

import android.text.TextUtils;

import com.garbelix.wrapper.sdk.wrapper.impl.PermissionWrapper;
import com.garbelix.wrapper.util.APIUtils;
import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.PermissionsChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class WrapperRegisterCenter {
  private static final String TAG = "WrapperRegisterCenter";
  public static final String NAME_IS_AT_LEAST_T = "APIUtils_IsAtLeastT";
  public static final String NAME_GOTO_APP_PERMISSION_SETTING_PAGE = "DeviceUtil_gotoAppPermissionSettingPage";
  public static final String NAME_PERMISSIONS_CHECKER_GET_APP_NAME = "PermissionsChecker_getAppName";

  /**
   * Each center owns one observer registry and one PermissionWrapper, and register adds that same
   * wrapper under three event names.
   */
  private WrapperObserver wrapperObserver = new WrapperObserver();
  private PermissionWrapper permissionWrapper = new PermissionWrapper();

  private WrapperRegisterCenter() {}

  /**
   * Process-wide flag written by setDebug.
   */
  public static boolean sDebug = false;

  private static WrapperRegisterCenter instance;

  /**
   * One center for the process, so what register() adds reaches every call().
   */
  public static synchronized WrapperRegisterCenter getInstance() {
    if (instance == null) {
      instance = new WrapperRegisterCenter();
    }
    return instance;
  }

  public static void setDebug(boolean isDebug){
    sDebug = isDebug;
  }

  public String call(String eventName, String data) {
    LogUtils.i(TAG, "call eventName:" + eventName + " —— data:" + data);
    try {
      // Example: eventName "APIUtils_IsAtLeastT" returns a success result wrapping {"result": true
      // or false}, taken from APIUtils.isAtLeastT().
      if(TextUtils.equals(eventName, NAME_IS_AT_LEAST_T)){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("result", APIUtils.isAtLeastT());
        return WrapperResult.createSuccessResult(jsonObject);
      }else if(TextUtils.equals(eventName, NAME_GOTO_APP_PERMISSION_SETTING_PAGE)){
        // This branch returns nothing itself. After opening the settings page, the call falls
        // through to the success result below.
        DeviceUtil.gotoAppPermissionSettingPage();
      }else if(TextUtils.equals(eventName, NAME_PERMISSIONS_CHECKER_GET_APP_NAME)){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("result", PermissionsChecker.getAppName());
        return WrapperResult.createSuccessResult(jsonObject);
      }else {
        // Any other name, including the permission events, goes to the first registered observer,
        // and an unknown name yields an empty string rather than an error result.
        return this.wrapperObserver.notify(eventName, data);
      }
    } catch (JSONException e) {
      return WrapperResult.createJSONErrorResult(e.getMessage());
    }

    return WrapperResult.createSuccessResult(null);
  }

  public void call(String eventName, String data, OnCompleteListener onCompleteListener) {
    LogUtils.i(TAG, "call listen eventName:" + eventName + " —— data:" + data);
    this.wrapperObserver.notify(eventName, data, onCompleteListener);
  }

  public void register() {
    // Adding a second time is skipped by the observer's duplicate check, so calling register again
    // still leaves one entry per event.
    this.wrapperObserver.addObserver(PermissionWrapper.NAME_REQUEST_PERMISSION,  this.permissionWrapper);
    this.wrapperObserver.addObserver(PermissionWrapper.NAME_ON_REQUEST_PERMISSIONS_RESULT,  this.permissionWrapper);
    this.wrapperObserver.addObserver(PermissionWrapper.NAME_HAS_PERMISSION,  this.permissionWrapper);
  }



  public void unregister() {
    this.wrapperObserver.removeObserver(PermissionWrapper.NAME_REQUEST_PERMISSION,  this.permissionWrapper);
    this.wrapperObserver.removeObserver(PermissionWrapper.NAME_ON_REQUEST_PERMISSIONS_RESULT,  this.permissionWrapper);
    this.wrapperObserver.removeObserver(PermissionWrapper.NAME_HAS_PERMISSION,  this.permissionWrapper);
  }
}
