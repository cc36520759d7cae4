/*
 * Shares the throwable handling of JLogDefaultFormat but keeps only the thread name and message in
 * the text.
 */
package com.garbelix.sdk.jarvis.utils.log.format;

import android.util.Log;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

/**
 * The short line for logcat, which shows time, level and tag itself: thread and message, then the
 * stack trace of a throwable.
 */
public class JLogcatFormat implements JLogFormat {
    @Override
    public String toFormatMessage(JLogEntity logEntity) {
        String line = "[" + logEntity.getThreadName() + "] " + logEntity.getMsg();
        // As in the file format, the trace is appended after a newline only when a throwable is
        // present.
        return logEntity.getThrowable() == null ? line : line + "\n" + Log.getStackTraceString(logEntity.getThrowable());
    }
}
