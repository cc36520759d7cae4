/*
 * Static access to the ticket service of the shared OperationsSDK: opening and closing panels,
 * account closing, repayment registration, and building a TSHybridAppearance from string inputs.
 * Calls that open screens pass the current Unity activity.
 */
package com.garbelix.wrapper.sdk.module.operations;

import android.text.TextUtils;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.tsh.TSHybrid;
import com.garbelix.tsh.base.TSHybridDialogImpl;
import com.garbelix.tsh.base.TSHybridDialogSingleton;
import com.garbelix.tsh.bean.TSHybridAppearance;
import com.garbelix.tsh.pay.Repayment;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class TSHHelper {

    private static final String TAG = "OperationsHelper";

    /**
     * Both parameters are ignored, and every call returns the same dialog singleton.
     */
    public static TSHybridDialogImpl getTSHybridDialogSingleton(String panelName,String campaign) {
        return TSHybridDialogSingleton.INSTANCE.get();
    }


    public static void registerRepayment(boolean registRepayment) {
        // Passing false does nothing, while true registers a new Repayment against the current
        // activity.
        if (registRepayment) {
            LogUtils.d(TAG,"regist repayment");
            OperationsSDK.sharedInstance().ticketService().registerRepayment(UnityPlayer.currentActivity, new Repayment());
        }
    }

    /**
     * The parameters are ignored, and the result is the SDK's ticket service.
     */
    public static TSHybrid getTSHybridInstance(String panelName,String campaign) {
        return  OperationsSDK.sharedInstance().ticketService();
    }


    public static TSHybridAppearance createTSHybridAppearance(String backBtnIcon,String exitBtnIcon,String headerBackgroundColor) {
        TSHybridAppearance appearance =  new TSHybridAppearance();
        // Icon strings are integer ids, and a null, empty or "0" value leaves the icon unset. For
        // example, "123" sets 123 and "0" is skipped, while a non-numeric value throws
        // NumberFormatException out of this method.
        if (!TextUtils.isEmpty(backBtnIcon) && !TextUtils.equals("0", backBtnIcon)) {
            appearance.setBackBtnIcon(Integer.parseInt(backBtnIcon));
        }
        if (!TextUtils.isEmpty(exitBtnIcon) && !TextUtils.equals("0", exitBtnIcon)) {
            appearance.setExitBtnIcon(Integer.parseInt(exitBtnIcon));
        }
        // A non-empty color string is passed on as it is.
        if (!TextUtils.isEmpty(headerBackgroundColor)) {
            appearance.setHeaderBackgroundColor(headerBackgroundColor);
        }
        return appearance;
    }

    public static void showClosingAccount() {
        OperationsSDK.sharedInstance().ticketService().showClosingAccount(UnityPlayer.currentActivity);
    }

    public static void showPanel() {
        OperationsSDK.sharedInstance().ticketService().showPanel(UnityPlayer.currentActivity);
    }

    public static void closePanel() {
        OperationsSDK.sharedInstance().ticketService().closePanel();
    }

    public static void showPanelWithPayload(Map<String, String> payload) {
        OperationsSDK.sharedInstance().ticketService().showPanelWithPayload(UnityPlayer.currentActivity, payload);
    }
}
