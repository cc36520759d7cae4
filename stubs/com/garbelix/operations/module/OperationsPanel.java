// Stand-in for an operations SDK module's web panel: keeps the activity, config and payload it was
// shown with; closing it tells the notice hub set on UOPS.
package com.garbelix.operations.module;

import android.app.Activity;

import com.garbelix.noticehub.extended.UOPS;

import java.util.Map;

public class OperationsPanel {
    private final String moduleName;
    private Activity activity;
    private String config;
    private Map<String, String> payload;
    private boolean showing;

    protected OperationsPanel(String moduleName) {
        this.moduleName = moduleName;
    }

    protected void open(Activity activity, String config, Map<String, String> payload) {
        this.activity = activity;
        this.config = config;
        this.payload = payload;
        this.showing = true;
    }

    public void showPanel(Activity activity) {
        open(activity, null, null);
    }

    public void showPanelWithPayload(Activity activity, Map<String, String> payload) {
        open(activity, null, payload);
    }

    public void closePanel() {
        if (showing) {
            showing = false;
            UOPS.sharedInstance().modulePreClose(moduleName);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getConfig() {
        return config;
    }

    public Map<String, String> getPayload() {
        return payload;
    }
}
