/*
 * Hashes the secret's UTF-8 bytes with SHA-256 and writes each of the 32 digest bytes as two
 * lowercase hex digits. A null secret throws NullPointerException.
 */
package com.garbelix.ops;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives a storage key from a secret: the SHA-256 of it, as 64 hex characters.
 */
public class KeyDeriver {

    public String deriveKey(String secret) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The %02x padding keeps the width fixed: byte 10 gives "0a" and byte -1 gives
                // "ff", so every digest maps to exactly 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
