/*
 * Renders a record as text; JLogDefaultFormat and JLogcatFormat are the two shown implementations.
 */
package com.garbelix.sdk.jarvis.utils.log.format;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

/**
 * Turns a log record into its line.
 */
public interface JLogFormat {
    String toFormatMessage(JLogEntity logEntity);
}
