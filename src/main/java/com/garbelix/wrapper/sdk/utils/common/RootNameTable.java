/*
 * Exposes one static getter per stored domain constant. Each getter passes its constant and the
 * shared SENSITIVE_DOMAIN_ONE key to AESUtils.decrypt and returns the result. Any exception during
 * decryption is logged under TAG and turned into an empty string. Callers therefore never see an
 * exception and must treat an empty result as a failure.
 */
package com.garbelix.wrapper.sdk.utils.common;

import com.garbelix.wrapper.util.AESUtils;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

public class RootNameTable {


    private static final String TAG = "URLObfuscator";

    /**
     * The key argument for every getter's decrypt call, so changing it affects all of them at
     * once.
     */
    private static final String SENSITIVE_DOMAIN_ONE = "";


    private static final String SECRET_KEY_DOMAIN = "";


    private static final String DOMAIN_PRIMARY = "";


    private static final String DOMAIN_MINOR = "";


    private static final String DOMAIN_LGS = "";


    private static final String DOMAIN_TYN = "";


    private static final String DOMAIN_GSH = "";


    private static final String DOMAIN_SRO = "";


    private static final String DOMAIN_FSY = "";


    private static final String DOMAIN_XHG = "";

    private static final String DOMAIN_GLOBAL = "";

    /**
     * Every getter below follows the same pattern: decrypt one constant, and on failure log the
     * exception and fall through to return an empty string.
     */
    public static String fsy() {
        try {
            return AESUtils.decrypt(DOMAIN_FSY, SENSITIVE_DOMAIN_ONE);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return "";
    }

    public static String global() {
        try {
            return AESUtils.decrypt(DOMAIN_GLOBAL, SENSITIVE_DOMAIN_ONE);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return "";
    }

    public static String gsh() {
        try {
            return AESUtils.decrypt(DOMAIN_GSH, SENSITIVE_DOMAIN_ONE);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return "";
    }


    public static String lgs() {
        try {
            return AESUtils.decrypt(DOMAIN_LGS, SENSITIVE_DOMAIN_ONE);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return "";
    }

    /**
     * Decrypts DOMAIN_PRIMARY, the same constant as primary(), so both methods return the same
     * value.
     */
    public static String mainlandChina() {
        try {
            return AESUtils.decrypt(DOMAIN_PRIMARY, SENSITIVE_DOMAIN_ONE);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return "";
    }

    public static String minor() {
        try {
            return AESUtils.decrypt(DOMAIN_MINOR, SENSITIVE_DOMAIN_ONE);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return "";
    }

    /**
     * Shares its constant with mainlandChina(), so changing DOMAIN_PRIMARY changes the result of
     * both.
     */
    public static String primary() {
        try {
            return AESUtils.decrypt(DOMAIN_PRIMARY, SENSITIVE_DOMAIN_ONE);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return "";
    }


    public static String sro() {
        try {
            return AESUtils.decrypt(DOMAIN_SRO, SENSITIVE_DOMAIN_ONE);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return "";
    }

    public static String tyn() {
        try {
            return AESUtils.decrypt(DOMAIN_TYN, SENSITIVE_DOMAIN_ONE);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return "";
    }

    public static String xhg() {
        try {
            return AESUtils.decrypt(DOMAIN_XHG, SENSITIVE_DOMAIN_ONE);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return "";
    }
}
