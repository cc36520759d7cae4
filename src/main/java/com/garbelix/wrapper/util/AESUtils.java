/*
 * Keeps the decrypt signature callers compile against; the cipher text and key are ignored and
 * every call throws.
 */
package com.garbelix.wrapper.util;

import java.security.GeneralSecurityException;

/**
 * Decryption of the SDK's hidden domain names is not part of this build: decrypt always refuses,
 * so callers take their empty fallback.
 */
public class AESUtils {

    public static String decrypt(String cipherText, String key) throws Exception {
        throw new GeneralSecurityException("decryption is not available");
    }
}
