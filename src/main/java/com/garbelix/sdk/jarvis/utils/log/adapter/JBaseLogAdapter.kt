/*
 * Shared pipeline for log adapters: log() asks the optional filter, and only when it passes hands
 * the entity to the subclass's logAfterFilter, which builds its text through getLogMessage.
 * getLogMessage runs every interceptor on the entity in list order before the format turns it into
 * a string.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter
import com.garbelix.sdk.jarvis.utils.log.format.JLogDefaultFormat
import com.garbelix.sdk.jarvis.utils.log.format.JLogFormat
import com.garbelix.sdk.jarvis.utils.log.interceptor.JAccessKeyLogInterceptor
import com.garbelix.sdk.jarvis.utils.log.interceptor.JJWTLogInterceptor
import com.garbelix.sdk.jarvis.utils.log.interceptor.JLogInterceptor

/**
 * 日志Adapter的基类，实现日志输出的公共逻辑
 */
abstract class JBaseLogAdapter(
    val logformat: JLogFormat = JLogDefaultFormat(),
    var filter: JLogFilter? = null) : JLogAdapter {
    
    /**
     * Interceptors run before formatting, so anything they change on the entity appears in the
     * formatted output.
     */
    protected val interceptors: List<JLogInterceptor> = mutableListOf(JAccessKeyLogInterceptor(), JJWTLogInterceptor())

    protected fun getLogMessage(logEntity: JLogEntity): String {
        //先拦截
        for (interceptor in interceptors) {
            interceptor.onIntercept(logEntity)
        }
        return logformat.toFormatMessage(logEntity)
    }

    protected fun isRecord(logEntity: JLogEntity): Boolean {
        // With no filter set, every entity passes.
        return filter?.onValid(logEntity) ?: true
    }

    override fun log(logEntity: JLogEntity) {
        if (!isRecord(logEntity)) {
            return
        }
        logAfterFilter(logEntity)
    }

    abstract fun logAfterFilter(logEntity: JLogEntity)

}
