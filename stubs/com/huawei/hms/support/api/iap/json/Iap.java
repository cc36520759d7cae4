// Stand-in for the old HMS IAP 3 JSON API: its entry point.
package com.huawei.hms.support.api.iap.json;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
