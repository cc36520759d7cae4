/*
 * A single-method sink; JLogUtils hands each registered implementation every record.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

/**
 * Somewhere log records go.
 */
public interface JLogAdapter {
    void log(JLogEntity logEntity);
}
