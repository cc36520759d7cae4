/*
 * A hook that may change the record it receives and returns nothing; the two shown implementations
 * rewrite only the message.
 */
package com.garbelix.sdk.jarvis.utils.log.interceptor;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

/**
 * Changes a log record before it is written, e.g. to hide secrets in its message.
 */
public interface JLogInterceptor {
    void onIntercept(JLogEntity logEntity);
}
