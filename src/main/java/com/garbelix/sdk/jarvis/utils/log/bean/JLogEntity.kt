/*
 * Holds one log record. The caller supplies the tag, message, logcat priority and an optional
 * throwable, and init fills in the creation time, the current thread's name and a level derived
 * from the priority. clone copies these captured fields onto a fresh entity.
 */
package com.garbelix.sdk.jarvis.utils.log.bean

import com.garbelix.sdk.jarvis.utils.JLogUtils
import java.util.Date

/**
 * 日志的实体类
 */
data class JLogEntity(var tag: String = "", var msg: String = "", val logcatType: Int,
                      val throwable: Throwable? = null) {
    val anchor: String
    var date: Date
    var traceInfo: String
    //包名
    var packageName: String
    //线程信息
    var threadName: String
    //日志优先级
    var logLevel: JLogLevel

    init {
        anchor = JLogUtils.ANCHOR
        date = Date()
        traceInfo = ""
        packageName = ""
        threadName = ""
        logLevel = JLogLevel.BASIC
        // Defaults are set first, so a throw in this block leaves the remaining fields at those
        // values; for example, logLevel stays BASIC.
        try {
            if (tag.isNullOrEmpty()) {
                tag = "DEFAULT"
            }
            packageName = ""
            traceInfo = ""
            threadName = Thread.currentThread().name
            logLevel = JLogLevel.createFromLogType(logcatType)
        } catch (ignored: Exception) {

        }
    }

    fun clone(): JLogEntity {
        val logEntity = JLogEntity(tag, msg, logcatType, throwable)
        logEntity.date = date
        logEntity.traceInfo = traceInfo
        logEntity.threadName = threadName
        logEntity.logLevel = logLevel
        return logEntity
    }
}
