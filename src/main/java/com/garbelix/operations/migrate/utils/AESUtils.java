/*
 * Encrypts UTF-8 text with AES in CBC mode with PKCS5 padding and returns it as unwrapped Base64,
 * and reverses that. The caller supplies the key and IV on every call, and errors are logged under
 * TAG rather than thrown.
 */
package com.garbelix.operations.migrate.utils;

import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 encryption of stored records, kept as Base64 text. A failure gives "".
 */
public class AESUtils {
    private static final String TAG = "AESUtils";

    /**
     * A fresh Cipher per call keeps calls independent, since a Cipher instance holds state between
     * init and doFinal. The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws.
     */
    private static byte[] run(int mode, byte[] input, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(input);
    }

    public static String encryptAndBase64Encode(String plainText, byte[] key, byte[] iv) {
        try {
            return Base64.encode(run(Cipher.ENCRYPT_MODE, plainText.getBytes(StandardCharsets.UTF_8), key, iv));
        } catch (Exception e) {
            LogUtils.e(TAG, "encrypt", e);
            return "";
        }
    }

    public static String decryptBase64EncodeData(String base64Data, byte[] key, byte[] iv) {
        try {
            // Decoding uses NO_WRAP to match Base64.encode. With a wrong key or IV, padding
            // usually fails and throws, and the catch turns that into the failure result.
            byte[] data = android.util.Base64.decode(base64Data, android.util.Base64.NO_WRAP);
            return new String(run(Cipher.DECRYPT_MODE, data, key, iv), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e(TAG, "decrypt", e);
            return "";
        }
    }
}
