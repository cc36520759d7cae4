/*
 * Sets up logging in two parts. init initialises the log bridge and reports whether a system
 * property, named by the caller, equals this app's package name. addLogAdapter registers a single
 * file log adapter whose filter can be switched on or off later. The filter is shared static
 * state, so only the first addLogAdapter call adds an adapter; later calls only change the flag.
 */
package com.garbelix.wrapper.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.jarvis.utils.JDeviceUtil;
import com.garbelix.sdk.jarvis.utils.JLogUtils;
import com.garbelix.sdk.jarvis.utils.log.adapter.JLogbackAdapter;
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

public class LogHelper {

    private static LowLogFilter lowLogFilter;

    private static class LowLogFilter implements JLogFilter {
        private boolean isValid;

        @Override
        public boolean onValid(JLogEntity logEntity) {
            // Gives the same answer for every entry, so the filter passes or drops all logs
            // together.
            return isValid;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }
    }

    public static void addLogAdapter(Context context, String logPath, boolean isOpen) {
        // Only the first call's context and logPath are used; later calls ignore them and update
        // the flag alone.
        if (lowLogFilter == null) {
            lowLogFilter = new LowLogFilter();
            lowLogFilter.setValid(isOpen);
            JLogUtils.addLogAdapter(new JLogbackAdapter(context, logPath, lowLogFilter));
        } else {
            lowLogFilter.setValid(isOpen);
        }
    }

    public static boolean init(Context context, String eigenKey) {
        LogUtils.init(context);
        return isConfiguredEigenValue(context, eigenKey);
    }
    private static boolean isConfiguredEigenValue(Context context, String eigenKey) {
        try {
            // Any failure while reading the property is caught below and counts as not configured.
            String eigenValue = JDeviceUtil.getSystemProperty(eigenKey);
            if (!TextUtils.isEmpty(eigenValue)) {
                // True only when the property exactly equals the package name; an empty or missing
                // property gives false.
                if (TextUtils.equals(JDeviceUtil.getAppPackageName(context), eigenValue)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
