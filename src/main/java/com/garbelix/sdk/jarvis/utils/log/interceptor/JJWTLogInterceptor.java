/*
 * Replaces each token-shaped substring of the message with the fixed text eyJ**** and writes the
 * result back into the record.
 */
package com.garbelix.sdk.jarvis.utils.log.interceptor;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

import java.util.regex.Pattern;

/**
 * Hides JSON web tokens in log messages, keeping only their start.
 */
public class JJWTLogInterceptor implements JLogInterceptor {
    /**
     * Matches three dot-separated segments of base64url characters, and the middle one must be
     * non-empty. For example, eyJa.bb.cc becomes eyJ****.
     */
    private static final Pattern JWT = Pattern.compile("eyJ[A-Za-z0-9_-]*\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]*");

    @Override
    public void onIntercept(JLogEntity logEntity) {
        logEntity.setMsg(JWT.matcher(logEntity.getMsg()).replaceAll("eyJ****"));
    }
}
