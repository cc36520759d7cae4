/*
 * Serves the permission events by parsing each JSON data string and handing the work to one
 * PermissionsHelper instance. A synchronous call either answers a permission check with a result
 * string, or forwards a request code with permission and grant-result arrays to the helper and
 * answers with an empty string. The listener form handles only permission requests. The helper
 * later reports one of four outcomes, and each outcome is turned into a success result naming it
 * and passed to the listener. Parse failures become JSON error results on the check and listener
 * paths, but are only logged for the forwarded result.
 */
package com.garbelix.wrapper.sdk.wrapper.impl;

import com.garbelix.wrapper.sdk.permissions.PermissionsHelper;
import com.garbelix.wrapper.sdk.wrapper.Observer;
import com.garbelix.wrapper.sdk.wrapper.OnCompleteListener;
import com.garbelix.wrapper.sdk.wrapper.WrapperResult;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionWrapper implements Observer {

  public final static String NAME_REQUEST_PERMISSION = "PermissionsHelper_requestPermission";
  public final static String NAME_ON_REQUEST_PERMISSIONS_RESULT = "PermissionsHelper_onRequestPermissionsResult";
  public final static String NAME_HAS_PERMISSION  = "PermissionsHelper_hasPermission";

  private String TAG = "PermissionWrapper";

  private PermissionsHelper helper = new PermissionsHelper();

  @Override
  public String onNotification(String eventName, String data) {
    LogUtils.i(TAG, "onNotification eventName:" + eventName + " —— data:" + data);
    // Names other than these two, including the request event, return an empty string.
    if (eventName.equals(NAME_HAS_PERMISSION)) {
      return handleHasPermission(eventName, data);
    } else if (eventName.equals(NAME_ON_REQUEST_PERMISSIONS_RESULT)) {
      handleOnRequestPermissionResult(eventName, data);
    }
    return "";
  }

  @Override
  public void onNotification(String eventName, String data, OnCompleteListener onCompleteListener) {
    // A null listener ends the call before any parsing, so no permission is requested.
    if (onCompleteListener == null) {
      LogUtils.d(TAG, "onNotification onCompleteListener is null");
      return;
    }

    LogUtils.d(TAG, "onNotification listener eventName:" + eventName + " —— data:" + data);
    // Only the request event is handled here, and other names are silently ignored.
    if (eventName.equals(NAME_REQUEST_PERMISSION)) {
      handleRequestPermission(eventName, data, onCompleteListener);
    }
  }

  /**
   * Missing "key" or "value" fields become empty strings through optString, so only data that is
   * not a JSON object reaches the error path.
   */
  private void handleAddPermission(String eventName, String data, OnCompleteListener onCompleteListener) {
    try {
      JSONObject jsonObject = new JSONObject(data);
      String key = jsonObject.optString("key");
      String value = jsonObject.optString("value");

      PermissionsHelper.addPermission(key, value);

      String responseData = WrapperResult.createSuccessResult(null);
      LogUtils.d(TAG, "handleAddPermission eventName:" + eventName + " response data:" + responseData);

      onCompleteListener.onComplete(responseData);
    } catch (JSONException e) {
      String result = WrapperResult.createJSONErrorResult(e.getMessage());
      LogUtils.d(TAG, "handleAddPermission eventName:" + eventName + " response data:" + result);

      onCompleteListener.onComplete(result);
    }
  }

  private String handleHasPermission(String eventName, String data){
    try {
      JSONObject jsonObject = new JSONObject(data);
      // A missing "permission" field becomes an empty string, which is still passed to the helper.
      String permission = jsonObject.optString("permission");

      boolean hasPermission = helper.hasPermission(permission);

      JSONObject responseData = new JSONObject();
      // Example: {"permission":"x"} with that permission held yields a success result wrapping
      // {"result":true}.
      responseData.put("result", hasPermission);

      String res = WrapperResult.createSuccessResult(responseData);
      LogUtils.d(TAG, "handleHasPermission eventName:" + eventName + " response data:" + res);

      return res;
    } catch (JSONException e) {
      String result = WrapperResult.createJSONErrorResult(e.getMessage());
      LogUtils.d(TAG, "handleHasPermission eventName:" + eventName + " response data:" + result);

      return result;
    }
  }

  private void handleRequestPermission(String eventName, String data, OnCompleteListener onCompleteListener) {
    try {
      JSONObject jsonObject = new JSONObject(data);
      String permission = jsonObject.optString("permission");
      // optInt gives 0 when "requestCode" is missing or not a number.
      int requestCode = jsonObject.optInt("requestCode");

      // The listener is completed only when the helper fires one of these callbacks, and each
      // callback passes its own name as the method.
      helper.requestPermission(permission, requestCode, new PermissionsHelper.OnRequestPermissionResultListener() {
        @Override
        public void onGotoPermissionSettingPage() {
          handleRequestPermissionResult(eventName, "onGotoPermissionSettingPage", onCompleteListener);
        }

        @Override
        public void onPermissionDenied() {
          handleRequestPermissionResult(eventName, "onPermissionDenied", onCompleteListener);
        }

        @Override
        public void onPermissionDeniedAndNoAsked() {
          handleRequestPermissionResult(eventName, "onPermissionDeniedAndNoAsked", onCompleteListener);
        }

        @Override
        public void onPermissionGranted() {
          handleRequestPermissionResult(eventName, "onPermissionGranted", onCompleteListener);
        }
      });
    } catch (JSONException e) {
      String result = WrapperResult.createJSONErrorResult(e.getMessage());
      LogUtils.d(TAG, "handleRequestPermission Exception eventName:" + eventName + " response data:" + result);

      // On bad data the listener is answered at once, and no request is made.
      onCompleteListener.onComplete(result);
    }
  }

  private void handleOnRequestPermissionResult(String eventName, String data) {
    try {
      JSONObject jsonObject = new JSONObject(data);
      int requestCode = jsonObject.optInt("requestCode");

      //parse permissions
      JSONArray permissionsJsonArray = jsonObject.getJSONArray("permissions");
      String[] permissions = new String[permissionsJsonArray.length()];
      for (int i = 0; i < permissionsJsonArray.length(); i++) {
        permissions[i] = permissionsJsonArray.getString(i);
      }

      //parse grantResults
      JSONArray grantResultsJsonArray = jsonObject.getJSONArray("grantResults");
      int[] grantResults = new int[grantResultsJsonArray.length()];
      for (int i = 0; i < grantResultsJsonArray.length(); i++) {
        grantResults[i] = grantResultsJsonArray.getInt(i);
      }

      // Example: {"requestCode":5,"permissions":["a","b"],"grantResults":[0,-1]} gives requestCode
      // 5, {"a","b"} and {0,-1}, and the arrays are passed as given even if their lengths differ.
      helper.onRequestPermissionsResult(requestCode, permissions, grantResults);

      LogUtils.d(TAG, "handleOnRequestPermissionResult eventName:" + eventName);
    } catch (JSONException e) {
      LogUtils.d(TAG, "handleOnRequestPermissionResult exception: eventName:" + eventName);
    }
  }

  private void handleRequestPermissionResult(String eventName, String method, OnCompleteListener onCompleteListener) {
    JSONObject resultObject = new JSONObject();
    try {
      // Example: method "onPermissionDenied" gives a success result wrapping
      // {"method":"onPermissionDenied"}.
      resultObject.put("method", method);
      String result = WrapperResult.createSuccessResult(resultObject);

      LogUtils.d(TAG, "handleRequestPermissionResult eventName:" + eventName + " response data:" + result);
      onCompleteListener.onComplete(result);
    } catch (JSONException e) {
      String result = WrapperResult.createJSONErrorResult(e.getMessage());
      LogUtils.d(TAG, "handleRequestPermissionResult eventName:" + eventName + " response data:" + result);

      onCompleteListener.onComplete(result);
    }
  }
}
