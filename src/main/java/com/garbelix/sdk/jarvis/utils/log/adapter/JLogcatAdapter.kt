/*
 * Sends log entities to Android logcat, using each entity's logcatType as the priority and its tag
 * as the tag. The filter lets every entry through when the system property named by
 * LOGCAT_PROPERTY equals the app's package name. Otherwise entries at or above Log.INFO always
 * pass, and lower ones pass only in debug mode.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter

import android.content.Context
import android.util.Log
import com.garbelix.sdk.jarvis.utils.JDeviceUtil
import com.garbelix.sdk.jarvis.utils.JLogUtils
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter
import com.garbelix.sdk.jarvis.utils.log.format.JLogFormat
import com.garbelix.sdk.jarvis.utils.log.format.JLogcatFormat

/**
 * SDK的Logcat日志输出
 * 有log.tag.gpcsdk.logcat属性且属性值为当前包名、Debug直接输出、非Debug只输出INFO及以上日志
 */
class JLogcatAdapter(context: Context, logformat: JLogFormat) : JBaseLogAdapter(logformat) {
    companion object {
        const val LOGCAT_PROPERTY = "log.tag.gpcsdk.logcat"
    }

    /**
     * 是否设置了最高等级的输出
     */
    private var isSetSystemProperty: Boolean = false

    constructor(context: Context) : this(context, JLogcatFormat())

    init {
        try {
            // If reading the property or the package name throws, isSetSystemProperty stays false
            // and the level rule below applies.
            val systemProperty = JDeviceUtil.getSystemProperty(LOGCAT_PROPERTY)
            if (!systemProperty.isNullOrEmpty() && systemProperty.equals(JDeviceUtil.getAppPackageName(context))) {
                isSetSystemProperty = true
            }
        } catch (e: java.lang.Exception) {
            //获取失败 不设置最高等级
            e.printStackTrace()
        }
        filter = object : JLogFilter {
            override fun onValid(logEntity: JLogEntity): Boolean {
                //这里有点太粗暴，应该设计一个logLevel
                return if (isSetSystemProperty) {
                    true
                } else if (logEntity.logcatType < Log.INFO) {
                    JLogUtils.isDebugMode()
                } else {
                    true
                }
            }
        }
    }


    override fun logAfterFilter(logEntity: JLogEntity) {
        Log.println(logEntity.logcatType, logEntity.tag, getLogMessage(logEntity))
    }


}
