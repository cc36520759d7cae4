/*
 * Formats each record with getLogMessage and appends it as one line to the file at logPath,
 * reopening the file on every write.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter

import android.content.Context
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter
import java.io.File
import java.io.IOException

/**
 * Appends each log line that the filter lets through to the given file.
 */
class JLogbackAdapter(val context: Context, val logPath: String, filter: JLogFilter?) : JBaseLogAdapter(filter = filter) {

    /**
     * Synchronized so concurrent writes through this adapter don't interleave. A write failure,
     * such as a missing parent directory, drops the line silently.
     */
    @Synchronized
    override fun logAfterFilter(logEntity: JLogEntity) {
        try {
            File(logPath).appendText(getLogMessage(logEntity) + "\n")
        } catch (ignored: IOException) {
        }
    }
}
