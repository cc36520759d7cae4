/*
 * Both overloads build the error through GPCException.exception. The second also attaches an
 * underlying exception whose code is the failure type written in decimal, so failureType 3 becomes
 * code "3".
 */
package com.garbelix.sdk.error.utils;

import com.garbelix.sdk.error.GPCException;

/**
 * Builds the SDK's errors; a failure type becomes the error's base code.
 */
public class GPCExceptionUtils {

    public static GPCException instantiatedException(String code, String situation) {
        return GPCException.exception(code, situation);
    }

    public static GPCException instantiatedException(String code, String situation, int failureType) {
        return GPCException.exception(code, situation).underlyingException(GPCException.exception(String.valueOf(failureType)));
    }
}
