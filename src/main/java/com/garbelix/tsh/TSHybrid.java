package com.garbelix.tsh;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.ops.ActivityTaskHelper;
import com.garbelix.tsh.bean.TSHybridAppearance;
import com.garbelix.tsh.bridge.GPCBridgeDispatcher;
import com.garbelix.tsh.bridge.GPCFraudRepayment;

import java.util.HashMap;
import java.util.Map;

/**
 * A Java facade over the TsH singletons. Every method delegates to TSHybridKotlin,
 * GPCBridgeDispatcher or ActivityTaskHelper and keeps no state of its own.
 */
public class TSHybrid {

    private static final String TAG = "TSHybrid";

    /**
     * Close TsH Panel
     */
    public void closePanel() {
        LogUtils.i(TAG, "closePanel");
        TSHybridKotlin.Companion.sharedInstance().closePanel();
    }

    /**
     * Destroy TsH bridge dispatcher
     */
    public void destroy() {
        LogUtils.i(TAG, "destroy");
        GPCBridgeDispatcher.sharedInstance().destroy();
    }

    /**
     * Get TsH Repayment
     *
     * @return {@link GPCFraudRepayment}
     */
    public GPCFraudRepayment getRepayment() {
        return GPCBridgeDispatcher.sharedInstance().getGPCFraudRepayment();
    }

    /**
     * Minimize TsH Activity
     */
    public void hide(Activity activity){
        // The task switch is posted to the activity's UI thread, so it can be called from any
        // thread. The call returns before the task is hidden, unless it is already on the UI
        // thread.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                ActivityTaskHelper.hideTask();
            }
        });
    }

    /**
     * Is Support TSH Single Task
     *
     * @return true/false
     */
    public boolean isSupportTSHSingleTask(){
        LogUtils.i(TAG, "isSupportTSHSingleTask");
        return TSHybridKotlin.Companion.sharedInstance().isSupportTSHSingleTask();
    }

    /**
     * Handle onActivityResult in your game
     * <p>
     * you must call this method in {@link Activity#onActivityResult(int, int, Intent)}
     *
     * @param requestCode {@link Activity#onActivityResult(int, int, Intent)}
     * @param resultCode  {@link Activity#onActivityResult(int, int, Intent)}
     * @param data        {@link Activity#onActivityResult(int, int, Intent)}
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "onActivityResult");
        TSHybridKotlin.Companion.sharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handle onRequestPermissionsResult in your game
     * <p>
     * you must call this method in {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     *
     * @param requestCode  {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     * @param permissions  {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     * @param grantResults {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        LogUtils.i(TAG, "onRequestPermissionsResult");
        TSHybridKotlin.Companion.sharedInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Register TsH Fraud Repayment
     *
     * @param activity {@link Activity}
     * @param listener repayment listener
     */
    public void registerRepayment(Activity activity, Object listener) {
        LogUtils.i(TAG, "registerRepayment");
        GPCBridgeDispatcher.sharedInstance().registerRepayment(activity, listener);
    }

    /**
     * Same as the method above, but without an activity; the dispatcher receives only the
     * listener.
     */
    public void registerRepayment(Object listener) {
        LogUtils.i(TAG, "registerRepayment");
        GPCBridgeDispatcher.sharedInstance().registerRepayment(listener);
    }

    /**
     * Any exception from releasing the task is caught and logged without its details, so callers
     * never see a failure here.
     */
    public void releaseActivityTask(){
        try{
            ActivityTaskHelper.releaseTask();
        }catch (Exception e){
            LogUtils.e(TAG, "releaseActivityTask");
        }
    }

    /**
     * Set TsH Panel Appearance
     * {@link TSHybridAppearance}
     * @param appearance {@link TSHybridAppearance}
     */
    public void setAppearance(TSHybridAppearance appearance) {
        TSHybridKotlin.Companion.sharedInstance().setAppearance(appearance);
    }

    /**
     * Show TsH Disappear {@link Activity}
     */
    public void show(Activity activity){
        // Posted to the UI thread for the same reason as hide.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                ActivityTaskHelper.showTask();
            }
        });
    }

    /**
     * Show TsH Closing Account Panel
     *
     * @param activity {@link Activity}
     */
    public void showClosingAccount(Activity activity) {
        LogUtils.i(TAG, "showClosingAccount");
        Map<String, String> params = new HashMap<>();
        // The "method" entry selects the account-deletion panel instead of the home panel.
        params.put("method","delete_account");
        TSHybridKotlin.Companion.sharedInstance().showPanel(activity, params);
    }

    /**
     * Same as showClosingAccount, but the payload is forwarded separately from the "method"
     * params.
     */
    public void showClosingAccountWithPayload(Activity activity, Map<String, String> payload){
        LogUtils.i(TAG, "showClosingAccountWithPayload");
        Map<String, String> params = new HashMap<>();
        params.put("method","delete_account");
        TSHybridKotlin.Companion.sharedInstance().showPanelWithPayload(activity, params, payload);
    }

    /**
     * Show TsH Panel Home
     *
     * @param activity {@link Activity}
     */
    public void showPanel(Activity activity) {
        LogUtils.i(TAG, "showPanel");
        // An empty params map opens the home panel.
        TSHybridKotlin.Companion.sharedInstance().showPanel(activity, new HashMap<String, String>());
    }

    /**
     * Show TsH Panel With params
     *
     * @param activity {@link Activity}
     * @param params    params
     */
    public void showPanel(Activity activity, Map<String, String> params) {
        LogUtils.i(TAG, "showPanel params");
        TSHybridKotlin.Companion.sharedInstance().showPanel(activity, params);
    }

    /**
     * Show TsH Panel Home
     *
     * @param activity {@link Activity}
     */
    public void showPanelWithPayload(Activity activity, Map<String, String> payload) {
        LogUtils.i(TAG, "showPanelWithPayload");
        // Empty params with a payload: the home panel, carrying the given payload.
        TSHybridKotlin.Companion.sharedInstance().showPanelWithPayload(activity, new HashMap<String, String>(), payload);
    }

    /**
     * Show TsH Panel With params
     *
     * @param activity {@link Activity}
     * @param params    params
     */
    public void showPanelWithPayload(Activity activity,Map<String, String> params, Map<String, String> payload) {
        LogUtils.i(TAG, "showPanel params with payload");
        TSHybridKotlin.Companion.sharedInstance().showPanelWithPayload(activity, params, payload);
    }

    /**
     * Show TsH Ticket Panel
     *
     * @param activity {@link Activity}
     */
    public void showTicketPanel(Activity activity, String ticketUuid) {
        LogUtils.i(TAG, "showTicketPanel");
        TSHybridKotlin.Companion.sharedInstance().showTicketPanel(activity, ticketUuid);
    }

    /**
     * Show TsH Ticket Panel
     *
     * @param activity {@link Activity}
     */
    public void showTicketPanelWithPayload(Activity activity, String ticketUuid, Map<String, String> payload) {
        LogUtils.i(TAG, "showTicketPanelWithPayload");
        TSHybridKotlin.Companion.sharedInstance().showTicketPanelWithPayload(activity, ticketUuid, payload);
    }

    /**
     * Set TSH Single Task Open
     *
     * @param support true/false
     */
    public void supportTSHSingleTask(boolean support){
        LogUtils.i(TAG, "supportTSHSingleTask:" + support);
        TSHybridKotlin.Companion.sharedInstance().supportTSHSingleTask(support);
    }
}
