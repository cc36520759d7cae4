/*
 * Encodes bytes as standard Base64 with NO_WRAP, so no newlines appear.
 */
package com.garbelix.operations.migrate.utils;

/**
 * Base64 text of bytes, on one line.
 */
public class Base64 {

    public static String encode(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }
}
