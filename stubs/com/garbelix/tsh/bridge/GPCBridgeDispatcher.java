// Stand-in for TsH's bridge dispatcher: keeps the registered repayment until destroyed.
package com.garbelix.tsh.bridge;

import android.app.Activity;

public class GPCBridgeDispatcher {
    private static final GPCBridgeDispatcher instance = new GPCBridgeDispatcher();
    private GPCFraudRepayment repayment;

    public static GPCBridgeDispatcher sharedInstance() {
        return instance;
    }

    public void registerRepayment(Activity activity, Object listener) {
        repayment = new GPCFraudRepayment(activity, listener);
    }

    public void registerRepayment(Object listener) {
        repayment = new GPCFraudRepayment(null, listener);
    }

    public GPCFraudRepayment getGPCFraudRepayment() {
        return repayment;
    }

    public void destroy() {
        repayment = null;
    }
}
