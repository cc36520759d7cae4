/*
 * Carries an SDK error as a string code plus a situation string, an optional suggestion and an
 * optional nested GPCException whose code serves as the base error code. Instances come only from
 * the static factories, with the fluent setters filling in the rest. Code "0" marks the absence of
 * an error, as built by noneException. createException maps a lower-level error's numeric code to
 * an outer code through a caller-supplied table.
 */
package com.garbelix.wrapper.sdk.error;

import java.util.Map;

/**
 *
 * SDK錯誤
 */
public class GPCException extends Exception {
    /**
     * 空错误码
     */
    private final static String NO_EXCEPTION_CODE = "0";

    /**
     * 业务错误码
     */
    public static class BusinessErrorCode {
        /**
         * Only INVALID_REQUEST_URL, SYSTEM_NETWORK_ERROR and REMOTE_SERVICE_ERROR get their own
         * branch in createException; other values fall to its default.
         */
        public static final int INVALID_REQUEST_URL = 3000;
        public static final int SYSTEM_NETWORK_ERROR = 4000;
        public static final int REMOTE_DATA_EMPTY_ERROR = 5000;
        public static final int REMOTE_DATA_FORMAT_ERROR = 5001;
        public static final int REMOTE_SERVICE_ERROR = 6000;
        public static final int LOCAL_DATA_INVALID_ERROR = 7000;
        public static final int UNKONW_ERROR = -1;
    }

    /**
     * Private, so the static factories are the only way to build one.
     */
    private GPCException(String code, String situation) {
        this.code = code;
        this.situation = situation;
    }

    private GPCException underlyingException;

    /**
     * Both setters return this, so they chain onto a factory call.
     */
    public GPCException underlyingException(GPCException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    private String suggestion;

    public GPCException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    /**
     * suggestion stays null with this factory and the two-argument one, unlike in
     * GPCWrapperException.
     */
    public static GPCException exception(String code) {
        return new GPCException(code, "");
    }

    public static GPCException exception(String code,
                                         String situation) {
        return new GPCException(code, situation);
    }

    public static GPCException exception(String code,
                                         String suggestion,
                                         String situation,
                                         GPCException underlying) {
        return new GPCException(code, situation)
                .suggestion(suggestion)
                .underlyingException(underlying);
    }

    /**
     * None exception.
     *
     * @return the basic exception
     */
    public static GPCException noneException() {
        return exception(NO_EXCEPTION_CODE).suggestion("").underlyingException(null);
    }

    /**
     * 基础错误码，取自underlyingException的错误码
     */
    public String getBaseErrorCode() {
        // Empty when there is no nested exception, so an error built without one has no base code.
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
    public GPCException getUnderlyingException() {
        return underlyingException;
    }

    /**
     * Is none boolean.
     *
     * @return the boolean
     */
    public boolean isNone() {
        // Only the code decides: any exception whose code is "0" counts as none, whatever else it
        // carries.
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
     * Create exception basic exception.
     *
     * @param gdpException     the gp exception
     * @param errCodeMap       the err code map
     * @param defaultErrorCode the default error code
     * @return the basic exception
     */
    public static GPCException  createException(GPCException gdpException, Map<String, String> errCodeMap, String defaultErrorCode) {

        // A code missing from errCodeMap falls back to defaultErrorCode. For example, code "4000"
        // mapped to "X" yields exception("X", "32") wrapping the original.
        String errCode = errCodeMap.get(gdpException.getCode());

        if (errCode == null) {
            errCode = defaultErrorCode;
        }

        GPCException exception;
        // The original code must be a decimal integer string; otherwise Integer.parseInt throws
        // NumberFormatException out of this method.
        int errorCode = Integer.parseInt(gdpException.getCode());
        switch (errorCode) {
            case BusinessErrorCode.INVALID_REQUEST_URL:
            case BusinessErrorCode.SYSTEM_NETWORK_ERROR:

                exception = GPCException
                        .exception(errCode, "32")
                        .underlyingException(gdpException);
                break;

            case BusinessErrorCode.REMOTE_SERVICE_ERROR:
                exception = GPCException
                        .exception(errCode, "20")
                        .underlyingException(gdpException);
                break;
            default:
                // Codes outside the listed cases always use defaultErrorCode, even when errCodeMap
                // has an entry for them.
                exception = GPCException
                        .exception(defaultErrorCode, "10")
                        .underlyingException(gdpException);
                break;
        }
        return exception;
    }
}
