// Stand-in for TsH's fraud repayment handle: the activity and listener it was registered with.
package com.garbelix.tsh.bridge;

import android.app.Activity;

public class GPCFraudRepayment {
    private final Activity activity;
    private final Object listener;

    public GPCFraudRepayment(Activity activity, Object listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public Object getListener() {
        return listener;
    }
}
