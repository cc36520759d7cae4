/*
 * decode throws Base64DecoderException for every input and never returns bytes, so callers must
 * handle that checked exception.
 */
package com.garbelix.wrapper.sdk.module.operations.internal;

/**
 * Decoding of the SDK's hidden words is not part of this build: decode always refuses, so callers
 * take their empty fallback.
 */
public class Base64 {

    public static byte[] decode(String source) throws Base64DecoderException {
        throw new Base64DecoderException("decoding is not available");
    }
}
