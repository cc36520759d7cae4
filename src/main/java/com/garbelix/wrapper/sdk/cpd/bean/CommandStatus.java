/*
 * Four outcomes; a whole ping run and each single echo use this type, e.g. TIMEOUT for an
 * unanswered echo.
 */
package com.garbelix.wrapper.sdk.cpd.bean;

/**
 * How a diagnostic command, or one of its probes, ended.
 */
public enum CommandStatus {
    CMD_STATUS_SUCCESSFUL,
    CMD_STATUS_FAILED,
    CMD_STATUS_TIMEOUT,
    CMD_STATUS_CANCELLED
}
