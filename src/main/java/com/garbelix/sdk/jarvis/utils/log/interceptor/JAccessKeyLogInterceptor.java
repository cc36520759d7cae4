/*
 * Rewrites the record's message in place, so whatever reads the record later gets the masked text.
 */
package com.garbelix.sdk.jarvis.utils.log.interceptor;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

import java.util.regex.Pattern;

/**
 * Hides the values of access keys in log messages, as in "access_key=…", "accessKey":"…" or
 * "x-gpc-access-key: …".
 */
public class JAccessKeyLogInterceptor implements JLogInterceptor {
    /**
     * Group 1 keeps the key name, optional quote, separator and opening quote. The value runs
     * until a quote, &, comma, semicolon, whitespace or }, so access_key=abc123&x=1 becomes
     * access_key=****&x=1. Matching ignores case.
     */
    private static final Pattern ACCESS_KEY = Pattern.compile("(?i)(access[_-]?key\"?\\s*[:=]\\s*\"?)[^\"&,;\\s}]+");

    @Override
    public void onIntercept(JLogEntity logEntity) {
        logEntity.setMsg(ACCESS_KEY.matcher(logEntity.getMsg()).replaceAll("$1****"));
    }
}
