// Stand-in for the TsH customer-service web panel (a Kotlin singleton reached through Companion):
// keeps what it was shown with and the results handed to it; closing tells the notice hub.
package com.garbelix.tsh;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.noticehub.extended.UOPS;
import com.garbelix.tsh.bean.TSHybridAppearance;

import java.util.Map;

public class TSHybridKotlin {
    public static final Companion Companion = new Companion();
    private static final TSHybridKotlin instance = new TSHybridKotlin();

    private Activity activity;
    private Map<String, String> params;
    private Map<String, String> payload;
    private String ticketUuid;
    private boolean showing;
    private TSHybridAppearance appearance;
    private boolean singleTask;
    private int lastRequestCode = -1;
    private int lastResultCode;
    private int lastPermissionRequestCode = -1;

    public static final class Companion {
        public TSHybridKotlin sharedInstance() {
            return instance;
        }
    }

    private void show(Activity activity, Map<String, String> params, Map<String, String> payload, String ticketUuid) {
        this.activity = activity;
        this.params = params;
        this.payload = payload;
        this.ticketUuid = ticketUuid;
        this.showing = true;
    }

    public void showPanel(Activity activity, Map<String, String> params) {
        show(activity, params, null, null);
    }

    public void showPanelWithPayload(Activity activity, Map<String, String> params, Map<String, String> payload) {
        show(activity, params, payload, null);
    }

    public void showTicketPanel(Activity activity, String ticketUuid) {
        show(activity, null, null, ticketUuid);
    }

    public void showTicketPanelWithPayload(Activity activity, String ticketUuid, Map<String, String> payload) {
        show(activity, null, payload, ticketUuid);
    }

    public void closePanel() {
        if (showing) {
            showing = false;
            UOPS.sharedInstance().modulePreClose("TSH");
        }
    }

    public void setAppearance(TSHybridAppearance appearance) {
        this.appearance = appearance;
    }

    public void supportTSHSingleTask(boolean support) {
        this.singleTask = support;
    }

    public boolean isSupportTSHSingleTask() {
        return singleTask;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.lastRequestCode = requestCode;
        this.lastResultCode = resultCode;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.lastPermissionRequestCode = requestCode;
    }

    public boolean isShowing() {
        return showing;
    }

    public Activity getActivity() {
        return activity;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public String getTicketUuid() {
        return ticketUuid;
    }

    public TSHybridAppearance getAppearance() {
        return appearance;
    }

    public int getLastRequestCode() {
        return lastRequestCode;
    }

    public int getLastResultCode() {
        return lastResultCode;
    }

    public int getLastPermissionRequestCode() {
        return lastPermissionRequestCode;
    }
}
