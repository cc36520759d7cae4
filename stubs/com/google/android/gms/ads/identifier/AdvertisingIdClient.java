// Stand-in for Play services' advertising id client: there is an id only when one was set on this
// device (a test's own call), and it may not be asked for on the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;

public class AdvertisingIdClient {
    private static Info deviceInfo;

    public static void setDeviceInfo(Info info) {
        deviceInfo = info;
    }

    /**
     * Returns whatever setDeviceInfo stored, or IOException when nothing was set; the real client
     * asks Play services for the device's id.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if (deviceInfo == null) {
            throw new IOException("no advertising id on this device");
        }
        return deviceInfo;
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
