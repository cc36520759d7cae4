/*
 * Counts activities that have started but not yet stopped, and pushes each new count to
 * SDKActivityStatistics.sharedInstance(). onCreate first forces two AsyncTask classes to load.
 * Then, on API 21 and above only, it registers lifecycle callbacks that raise the count on start
 * and lower it on stop. The count lives in appCount, which getAppCount reads and setAppCount
 * overwrites, and the callbacks carry on from whatever value it holds.
 */
package com.garbelix.wrapper.util.backgroundcheck;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.garbelix.wrapper.sdk.bridge.LogUtils;

public class GPCBaseApplication extends MultiDexApplication {
    private static final String TAG = "GPCBaseApplication";

    private int appCount = 0;

    /**
     * Class.forName initializes each class on the thread running onCreate; a failure is only
     * printed, so startup goes on.
     */
    private void fix() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            Class.forName("com.garbelix.wrapper.util.AsyncTask");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getAppCount() {
        return appCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        fix();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerActivityLifecycleCallbacks(
                    new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            // When activity A opens B, B starts first (1 to 2) and then A stops (2
                            // to 1), so the count does not drop to zero during the switch.
                            appCount++;
                            SDKActivityStatistics.sharedInstance().setCount(appCount);
                            LogUtils.d(TAG, "onActivityStarted:" + appCount);
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {

                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            // Pausing only logs; the count changes only on start and stop.
                            LogUtils.d(TAG, "onActivityPaused:" + appCount);
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            appCount--;
                            SDKActivityStatistics.sharedInstance().setCount(appCount);
                            LogUtils.d(TAG, "onActivityStopped:" + appCount);
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {

                        }
                    }
            );
        }
    }

    public void setAppCount(int appCount) {
        this.appCount = appCount;
    }
}
