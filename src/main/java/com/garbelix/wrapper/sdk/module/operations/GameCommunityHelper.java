/*
 * Static forwarders to the game community module of the shared OperationsSDK. Opening calls pass
 * the current Unity activity, and showPanelWithPayload swaps its argument order, passing config
 * before the map.
 */
package com.garbelix.wrapper.sdk.module.operations;

import com.garbelix.operations.OperationsSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class GameCommunityHelper {

    public static void showPanel(String config){
        OperationsSDK.sharedInstance().gameCommunity().showPanel(UnityPlayer.currentActivity,config);
    }

    public static void showPanelWithPayload(Map<String,String> map,String config){
        OperationsSDK.sharedInstance().gameCommunity().showPanelWithPayload(UnityPlayer.currentActivity,config, map);
    }

    public static void closePanel(){
        OperationsSDK.sharedInstance().gameCommunity().closePanel();
    }
}
