/*
 * Connects a notice hub in two directions between the operations SDK and the game side.
 * setINoticeHub registers the shared instance as an observer on the bridge notification manager.
 * It also installs an INoticeHub callback in UOPS that turns module pre-close events into integer
 * codes and forwards trigger events to the supplied GPCNoticeHubInterface. onNotification picks
 * out remote notifications posted on the bridge, builds an OperationsSDKNotificationConfig from
 * their string parameters and hands them to OperationsSDK. Observer registration happens inside
 * setINoticeHub, so no bridge notification reaches onNotification until setINoticeHub has been
 * called at least once.
 */
package com.garbelix.wrapper.sdk.module.operations;

import android.app.Application;

import com.garbelix.noticehub.extended.INoticeHub;
import com.garbelix.noticehub.extended.UOPS;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.helper.ServerMessagePayload;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeNotification;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeNotificationManager;
import com.garbelix.wrapper.sdk.bridge.IGPCBridgeNotificationObserver;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

public class GPCNoticeHubHelper implements IGPCBridgeNotificationObserver {

    /**
     * This is the single instance used as the bridge observer, and it receives nothing until
     * initialize registers it.
     */
    public static GPCNoticeHubHelper sharedInstance = new GPCNoticeHubHelper();
    private static final String TAG = "GPCNoticeHubHelper";

    private void initialize() {
        LogUtils.d(TAG,"init");
        GPCBridgeNotificationManager.sharedInstance().addObserver(this);
    }

    /**
     * The callbacks that use the interface check it for null first, so passing null installs a hub
     * that only logs.
     */
    public static void setINoticeHub(final GPCNoticeHubInterface noticeHubInterface) {
        LogUtils.d(TAG,"setINoticeHub");
        sharedInstance.initialize();
        UOPS.sharedInstance().setNoticeHub(new INoticeHub() {

            @Override
            public boolean onActionModulePreClose(String moduleName) {

                LogUtils.d(TAG,"on action module pre close" + moduleName);
                // Module names map to codes by exact, case-sensitive match: TSH is 0, LiveChat 1,
                // GAME_COMMUNITY 2 and PrimeMembership 3. Any other name, or null, produces no
                // call, so for example livechat in lower case is only logged.
                if (noticeHubInterface != null && moduleName!=null && moduleName.equals("TSH")) {
                    LogUtils.d(TAG,"on action module pre close 0");
                    noticeHubInterface.modulePreClose(0);
                }
                if (noticeHubInterface != null && moduleName!=null && moduleName.equals("LiveChat")) {
                    LogUtils.d(TAG,"on action module pre close 1");
                    noticeHubInterface.modulePreClose(1);
                }
                if (noticeHubInterface != null && moduleName!=null &&  moduleName.equals("GAME_COMMUNITY")) {
                    LogUtils.d(TAG,"on action module pre close 2");
                    noticeHubInterface.modulePreClose(2);
                }
                if (noticeHubInterface != null && moduleName!=null &&  moduleName.equals("PrimeMembership")) {
                    LogUtils.d(TAG,"on action module pre close 3");
                    noticeHubInterface.modulePreClose(3);
                }
                // Returns false whether or not a name matched.
                return false;
            }

            @Override
            public boolean onActionNotificationNoticeHubTrigger() {
                LogUtils.d(TAG,"on notice hub trigger");
                if (noticeHubInterface != null) {
                    noticeHubInterface.onTrigger();
                }
                return false;
            }

            // This overload, the JSONObject overload and didReceiveLinkOneMessage only log and
            // return false, leaving their arguments unused.
            @Override
            public boolean didReceiveRemoteNotifications(Application application, Map<String, String> map, OperationsSDKNotificationConfig operationsSDKNotificationConfig){
                LogUtils.d(TAG,"didReceiveRemoteNotifications");
                return false;
            }

            @Override
            public boolean didReceiveRemoteNotifications(Application application, JSONObject jsonObject, OperationsSDKNotificationConfig operationsSDKNotificationConfig){
                LogUtils.d(TAG,"didReceiveRemoteNotifications");
                return false;
            }

            @Override
            public boolean didReceiveLinkOneMessage(int i, ServerMessagePayload serverMessagePayload) {
                LogUtils.d(TAG,"link one message");
                return false;
            }
        });
    }



    @Override
    public void onNotification(GPCBridgeNotification notification) {
        // Only this notification name is handled, and every other bridge notification is ignored.
        if (notification.name.equals("GPCBridgeNotifyDidReceiveRemoteNotification")){
            LogUtils.d(TAG,"received remote notification :");
            try {
                // param supplies the string options read below, while extend is the payload passed
                // on to the SDK as received.
                Map<String, String> userInfo = notification.param;
                Map<String, Object> extend =  notification.extend;
                // A new config is built for each notification, and icons absent from param keep
                // the config's defaults.
                OperationsSDKNotificationConfig operationsSDKNotificationConfig = new OperationsSDKNotificationConfig();
                if (userInfo.get("smallIcon") != null) {
                    LogUtils.d(TAG,"received remote notification  smail icon" + userInfo.get("smallIcon"));
                    // Icons are integer ids sent as strings, for example "2131230800". A
                    // non-numeric value throws, and the whole notification is dropped and logged.
                    operationsSDKNotificationConfig.setSmallIcon(Integer.parseInt(userInfo.get("smallIcon")));
                }
                if (userInfo.get("largeIcon") != null) {
                    LogUtils.d(TAG,"received remote notification  largeIcon icon" + userInfo.get("largeIcon"));
                    operationsSDKNotificationConfig.setLargeIcon(Integer.parseInt(userInfo.get("largeIcon")));
                }
                // This needs a current Unity activity. Any failure, including a null activity, is
                // logged.
                OperationsSDK.sharedInstance().didReceiveRemoteNotifications(UnityPlayer.currentActivity.getApplication(), extend, operationsSDKNotificationConfig);
            } catch (Exception e) {
                LogUtils.e(TAG, "received remote notification failed", e);
            }
        }
    }
}
