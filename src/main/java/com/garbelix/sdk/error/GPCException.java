/*
 * Represents an error as a string code with a situation text, an optional suggestion and a link to
 * an inner GPCException, so errors can form a chain of causes. Outside code builds instances
 * through the static factories, since the constructor is private, then sets suggestion and cause
 * fluently on the same instance. The code "0" marks the absence of an error, and isNone and
 * isOccurred test for it. getCodeInteger logs the whole cause chain before converting the code to
 * an int.
 */
package com.garbelix.sdk.error;

import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.util.Map;

public class GPCException extends Exception {
    /**
     * Numeric business error categories, with -1 for an unknown error; they are ints, while each
     * instance carries its code as a string.
     */
    public static class BusinessErrorCode {
        public static final int UNKONW_ERROR = -1;
        public static final int INVALID_REQUEST_URL = 3000;
        public static final int SYSTEM_NETWORK_ERROR = 4000;
        public static final int REMOTE_DATA_EMPTY_ERROR = 5000;
        public static final int REMOTE_DATA_FORMAT_ERROR = 5001;
        public static final int REMOTE_SERVICE_ERROR = 6000;
        public static final int LOCAL_DATA_INVALID_ERROR = 7000;
    }

    /**
     * Sentinel code; noneException uses it, and getCodeInteger turns it into 0.
     */
    private static final String NO_EXCEPTION_CODE = "0";
    private String code;
    private String situation;
    private String suggestion;
    /**
     * Inner cause; may be null, and chain walking stops after 10 levels.
     */
    private GPCException underlyingException;

    /**
     * Suggestion stays null here until the fluent setter is called.
     */
    private GPCException(String code, String situation) {
        this.code = code;
        this.situation = situation;
    }

    public static GPCException createException(GPCException error, Map<String, String> errorMessageRelation, String fallback) {
        String message = errorMessageRelation.get(error.getCode());
        return null;
    }

    /**
     * Situation becomes empty and suggestion stays null.
     */
    public static GPCException exception(String code) {
        return new GPCException(code, "");
    }

    public static GPCException exception(String code, String situation) {
        return new GPCException(code, situation);
    }

    public static GPCException exception(String code, String suggestion, String situation, GPCException underlyingException) {
        return new GPCException(code, situation).suggestion(suggestion).underlyingException(underlyingException);
    }

    public static GPCException noneException() {
        // Unlike the other factories, suggestion is set to "" rather than left null.
        return new GPCException(NO_EXCEPTION_CODE, "").suggestion("").underlyingException(null);
    }

    private void printUnderlyingException() {
        // Logs this level's code next to its direct cause's code, or an empty cause code when
        // there is none.
        LogUtils.e("GPCException", "error code:" + code + ", underlying error code:" + getBaseErrorCode());
    }

    /**
     * Looks only one level down, not to the innermost cause.
     */
    public String getBaseErrorCode() {
        if (underlyingException != null) {
            return underlyingException.getCode();
        }
        return "";
    }

    public String getCode() {
        return code;
    }

    /**
     * 将统一ErrorCode 格式转化为Integer类型。
     *
     * @return Integer类型code
     */
    public int getCodeInteger() {
        int codeValueInt = 0;
        try {
            //当有除了无错误之外的异常时，才输出错误链
            if (isOccurred()) {
                // The chain is logged before parsing, so it appears even when parsing then fails.
                printReadableUniqueCode();
            }
            // A non-numeric or null code throws here and is logged, giving 0; that result cannot
            // be told apart from the "0" no-error code.
            codeValueInt = Integer.parseInt(code);
        } catch (Exception exception) {
            LogUtils.e("GPCException", "transform code to Integer error.code:" + code, exception);
            codeValueInt = 0;
        }
        return codeValueInt;
    }

    public String getReadableUniqueCode() {
        return code;
    }

    public String getSituation() {
        return situation;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public GPCException getUnderlyingException() {
        return underlyingException;
    }

    public boolean isNone() {
        // Calling equals on the constant means a null code returns false, so isOccurred reports it
        // as an error.
        return NO_EXCEPTION_CODE.equals(code);
    }

    public boolean isOccurred() {
        return !this.isNone();
    }

    public GPCException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    public GPCException underlyingException(GPCException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    /**
     * 从最外层开始往内层遍历，最多遍历10层
     */
    public void printReadableUniqueCode() {
        GPCException outside = this;
        GPCException inside = underlyingException;
        int guard = 0;
        // For a chain A to B to C this logs A with B's code, B with C's, then C with an empty
        // cause; the guard caps a cyclic chain at 10 log lines.
        while (null != outside && guard < 10) {
            outside.printUnderlyingException();
            outside = inside;
            // Once inside is null it stays null, so outside becomes null on the next pass and the
            // loop ends.
            inside = null == inside ? inside : inside.underlyingException;
            ++guard;
        }
    }
}
