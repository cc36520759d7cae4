/*
 * Static forwarders to the live chat module of the shared OperationsSDK. Opening a panel passes
 * the current Unity activity and closing needs none, while getLiveChat exposes the module itself
 * for calls beyond these three.
 */
package com.garbelix.wrapper.sdk.module.operations;

import com.garbelix.livechat.LiveChat;
import com.garbelix.operations.OperationsSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class LiveChatHelper {

    public static LiveChat getLiveChat(){
        return OperationsSDK.sharedInstance().liveChat();
    }

    public static void showPanelWithPayload(Map<String, String> payload) {
        OperationsSDK.sharedInstance().liveChat().showPanelWithPayload(UnityPlayer.currentActivity, payload);
    }


    public static void showPanel() {
        OperationsSDK.sharedInstance().liveChat().showPanel(UnityPlayer.currentActivity);
    }


    public static void closePanel() {
        OperationsSDK.sharedInstance().liveChat().closePanel();
    }

}
