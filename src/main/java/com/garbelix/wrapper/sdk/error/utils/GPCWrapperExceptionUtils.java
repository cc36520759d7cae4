/*
 * Passes through to GPCWrapperException's factory; the three-argument form also chains an
 * underlying exception.
 */
package com.garbelix.wrapper.sdk.error.utils;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

/**
 * Builds the wrapper's errors; a failure type becomes the error's base code.
 */
public class GPCWrapperExceptionUtils {

    public static GPCWrapperException instantiatedGPCException(String code, String situation) {
        return GPCWrapperException.exception(code, situation);
    }

    /**
     * failureType is written in decimal: 3 gives an underlying exception with code "3", while code
     * and situation stay on the outer one.
     */
    public static GPCWrapperException instantiatedGPCException(String code, String situation, int failureType) {
        return GPCWrapperException.exception(code, situation)
                .underlyingException(GPCWrapperException.exception(String.valueOf(failureType)));
    }
}
