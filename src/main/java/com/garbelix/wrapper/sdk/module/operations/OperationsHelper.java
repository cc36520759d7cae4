/*
 * Static entry points into the shared OperationsSDK: initialization with a readiness callback,
 * proxy and localization setup, notification and login signals, customer service contact and the
 * version query. Callback results are reduced to plain values before they reach the wrapper
 * listeners: an error code plus suggestion text, or a single boolean.
 */
package com.garbelix.wrapper.sdk.module.operations;

import com.garbelix.operations.OPSOnPreparedListener;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.listener.ContactCustomerServiceListener;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.sdk.module.operations.internal.GPCLocalizationHelper;
import com.unity3d.player.UnityPlayer;

public class OperationsHelper {
    private static final String TAG = "OperationsHelper";

    public static void initWithConfig(String googleAppId,final GPCOperationsPreparedListener listener) {
        LogUtils.d(TAG,"initWithConfig");
        // Logging is forced on at every initialization, whatever it was set to before.
        com.garbelix.wrapper.sdk.bridge.LogUtils.setDebugModel(true);
        com.garbelix.wrapper.sdk.bridge.LogUtils.setEnabel(true);
        OperationsSDK.sharedInstance().initWithConfig(googleAppId, new OPSOnPreparedListener() {
            @Override
            public void onPrepared(GPCException e) {
                if (listener == null) {
                    return;
                }
                // The exception object carries the outcome. A null suggestion becomes an empty
                // string and a null code becomes 0; otherwise getCodeInteger supplies the number.
                // With a null listener the result is dropped.
                String suggestion = e.getSuggestion() == null ? "" : e.getSuggestion();
                int code = e.getCode() == null ? 0 : e.getCodeInteger();
                listener.onPrepared(code,suggestion);
            }
        });
    }


    public static void add(String key, String value) {
        OperationsSDK.sharedInstance().getI18N().add(key, value);
    }

    public static void setProxy(OperationsCompatProxy proxy) {
        LogUtils.d(TAG,"setProxy gameId :"+proxy.getGameId());
        // The game id goes to the localization helper before the proxy is handed to the SDK.
        GPCLocalizationHelper.setGameId(proxy.getGameId());
        OperationsSDK.sharedInstance().setProxy(proxy);
    }

    public static void setNotificationsEnabledInGame(boolean b) {
        OperationsSDK.sharedInstance().setNotificationsEnabledInGame(b);
    }


    public static void onUserLoginSuccessful() {
        LogUtils.d(TAG,"notification User logined native");
        OperationsSDK.sharedInstance().onUserLoginSuccessful();
    }

    public static void setIntentModel(boolean b) {
        OperationsSDK.sharedInstance().setIntentModel(b);
    }


    public static void contactCustomerService(final GPCContactCustomerServiceWrapperListener contactCustomerServiceListener){
        OperationsSDK.sharedInstance().contactCustomerService(UnityPlayer.currentActivity,new ContactCustomerServiceListener() {
            @Override
            public void onComplete(GPCException gpcException) {
                if (contactCustomerServiceListener != null) {
                    // The listener receives only the result of isNone, not the exception itself.
                    contactCustomerServiceListener.onComplete(gpcException.isNone());
                }
            }
        });
    }

    public static String getVersionName(){
        return OperationsSDK.sharedInstance().getVersionName();
    }

}
