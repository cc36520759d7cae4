/*
 * Static forwarders to the prime membership module of the shared OperationsSDK. Showing a panel,
 * with or without a payload map, passes the current Unity activity, while closing needs none.
 */
package com.garbelix.wrapper.sdk.module.operations;

import com.garbelix.operations.OperationsSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class PrimeMembershipHelper {

    public static void showPanelWithPayload(Map<String, String> payload) {
        OperationsSDK.sharedInstance().primeMembership().showPanelWithPayload(UnityPlayer.currentActivity, payload);
    }

    public static void showPanel() {
        OperationsSDK.sharedInstance().primeMembership().showPanel(UnityPlayer.currentActivity);
    }

    public static void closePanel() {
        OperationsSDK.sharedInstance().primeMembership().closePanel();
    }
}
