/*
 * Reads the active network from ConnectivityManager. When it is a connected mobile network, its
 * radio subtype is bucketed into a generation label.
 */
package com.garbelix.sdk.jarvis.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The mobile network the device is connected through.
 */
public class JNetworkUtils {

    /**
     * "2G", "3G", "4G" or "5G" while connected over mobile data, "" otherwise.
     */
    @SuppressWarnings("deprecation")
    public static String getCellularType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No service, no active network, a network still connecting, or Wi-Fi and other non-mobile
        // types all give an empty string.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        // Subtypes not named here, such as UMTS, HSPA and NETWORK_TYPE_UNKNOWN, fall to the
        // default and report "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }
}
