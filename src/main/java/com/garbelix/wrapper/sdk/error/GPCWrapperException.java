/*
 * Mirrors GPCException for the wrapper layer: a string code with situation, suggestion and one
 * nested exception, built only through the factories, with code "0" meaning no error.
 * exception(GPCException) rebuilds an SDK error in this type, keeping only its codes.
 */
package com.garbelix.wrapper.sdk.error;

/**
 * 基础错误码
 */
public class GPCWrapperException extends Exception {

    /**
     * 空错误码
     */
    private final static String NO_EXCEPTION_CODE = "0";

    /**
     * Private; callers go through the exception factories.
     */
    private GPCWrapperException(String code, String situation) {
        this.code = code;
        this.situation = situation;
    }

    private GPCWrapperException underlyingException;

    /**
     * The fluent setters return this, so they chain onto a factory call.
     */
    public GPCWrapperException underlyingException(GPCWrapperException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    /**
     * Defaults to "", so getSuggestion returns "" unless null is set explicitly.
     */
    private String suggestion = "";

    public GPCWrapperException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    public static GPCWrapperException exception(String code) {
        return new GPCWrapperException(code, "");
    }

    public static GPCWrapperException exception(String code,
                                         String situation) {
        return new GPCWrapperException(code, situation);
    }

    public static GPCWrapperException exception(String code,
                                         String suggestion,
                                         String situation,
                                         GPCWrapperException underlying) {
        return new GPCWrapperException(code, situation)
                .suggestion(suggestion)
                .underlyingException(underlying);
    }

    /**
     * None exception.
     *
     * @return the basic exception
     */
    public static GPCWrapperException noneException() {
        // WechatPayHelper passes this to report a successful payment; isNone is then true.
        return exception(NO_EXCEPTION_CODE).suggestion("").underlyingException(null);
    }

    /**
     * 基础错误码，取自underlyingException的错误码
     */
    public String getBaseErrorCode() {
        return this.underlyingException != null ? this.underlyingException.getCode() : "";
    }

    /**
     * Gets code.
     *
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * Gets readable unique code.
     *
     * @return the readable unique code
     */
    public String getReadableUniqueCode() {
        return getCode();
    }

    /**
     * Gets situation.
     *
     * @return the situation
     */
    public String getSituation() {
        return situation;
    }

    /**
     * Gets suggestion.
     *
     * @return the suggestion
     */
    public String getSuggestion() {
        return suggestion;
    }

    /**
     * Gets underlying exception.
     *
     * @return the underlying exception
     */
    public GPCWrapperException getUnderlyingException() {
        return underlyingException;
    }

    /**
     * Is none boolean.
     *
     * @return the boolean
     */
    public boolean isNone() {
        return NO_EXCEPTION_CODE.equals(code);
    }

    /**
     * Is occurred boolean.
     *
     * @return the boolean
     */
    public boolean isOccurred() {
        return !isNone();
    }

    private String code;
    private String situation;

    /**
     * Copies the outer code and, if present, the nested exception's code. Situation and suggestion
     * become "", and anything nested below the second level is dropped.
     */
    public static GPCWrapperException exception(GPCException gdpException) {
        // The outer code is taken unchanged: an SDK error "E1" wrapping "E2" gives code "E1" with
        // base code "E2".
        GPCWrapperException exception = exception(gdpException.getCode(), "");
        GPCWrapperException underlyingException = null;
        if (gdpException.getUnderlyingException() != null) {
            // The nested copy has no underlying exception of its own, so getBaseErrorCode on the
            // result gives the SDK error's base code.
            underlyingException = GPCWrapperException.exception(gdpException.getUnderlyingException().getCode(), "");
        }
        exception.suggestion("").underlyingException(underlyingException);
        return exception;
    }
}
