/*
 * Each adapter asks this per record: true lets the record through, false drops it.
 */
package com.garbelix.sdk.jarvis.utils.log.filter;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

/**
 * Decides whether an adapter records a log record.
 */
public interface JLogFilter {
    boolean onValid(JLogEntity logEntity);
}
