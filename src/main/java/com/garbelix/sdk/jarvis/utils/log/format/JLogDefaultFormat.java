/*
 * Builds one text line per record from its getters, with a fixed US-locale timestamp so digits and
 * separators do not vary with the device locale.
 */
package com.garbelix.sdk.jarvis.utils.log.format;

import android.util.Log;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The full line for files: date, thread, level, tag, anchor and message, then the stack trace of
 * a throwable.
 */
public class JLogDefaultFormat implements JLogFormat {
    @Override
    public String toFormatMessage(JLogEntity logEntity) {
        // SimpleDateFormat is built per call because instances are not thread-safe. A null tag or
        // message shows as the text null.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(logEntity.getDate())
                + " [" + logEntity.getThreadName() + "] " + logEntity.getLogLevel() + "/" + logEntity.getTag()
                + " " + logEntity.getAnchor() + ": " + logEntity.getMsg();
        // The stack trace goes after a newline, so a record with a throwable spans several lines.
        return logEntity.getThrowable() == null ? line : line + "\n" + Log.getStackTraceString(logEntity.getThrowable());
    }
}
