// Stand-in for the MSA OAID SDK: there is an OAID only when one was set on this device (a test's
// own call); then the listener is told it on another thread, as the SDK does, and otherwise the
// device is not supported and no answer comes.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_INFO_RESULT_DELAY = 1008614;
    private static String deviceOaid;

    public static void setDeviceOaid(String oaid) {
        deviceOaid = oaid;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = deviceOaid;
        if (oaid == null) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            listener.OnSupport(true, () -> oaid);
        }).start();
        return INIT_INFO_RESULT_DELAY;
    }
}
