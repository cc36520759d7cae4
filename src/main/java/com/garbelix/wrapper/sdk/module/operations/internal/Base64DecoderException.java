/*
 * Checked exception that carries only a message; Base64.decode throws it.
 */
package com.garbelix.wrapper.sdk.module.operations.internal;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
