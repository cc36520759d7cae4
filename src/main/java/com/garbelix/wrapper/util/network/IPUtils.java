/*
 * Converts dotted IPv4 text to a long and back.
 */
package com.garbelix.wrapper.util.network;

public class IPUtils {
    public static long ipToLong(String strIp) {
        String[] ip = strIp.split("\\.");
        return (Long.parseLong(ip[0]) << 24) |
                (Long.parseLong(ip[1]) << 16) |
                (Long.parseLong(ip[2]) << 8) |
                (Long.parseLong(ip[3]));
    }

    public static String longToIP(long longIp) {
        StringBuilder sb = new StringBuilder(15);

        for (int i = 0; i < 4; i++) {
            // Each pass takes the lowest byte and prepends it, so the octets come out in the right
            // order.
            sb.insert(0, Long.toString(longIp & 0xff));

            if (i < 3) {
                sb.insert(0, '.');
            }

            longIp = longIp >> 8;
        }

        return sb.toString();
    }
}
