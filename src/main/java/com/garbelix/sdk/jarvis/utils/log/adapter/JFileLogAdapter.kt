/*
 * Writes log lines to a timestamped text file in the app's folder on external storage, but only
 * when the marker file jarvis_log_open.txt already exists there. The constructor checks for the
 * marker, starts a background HandlerThread and sets enable. The filter installed in init returns
 * enable, so logAfterFilter is reached only after handler has been set. Each line is posted to
 * WriteHandler, which appends it on that background thread.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.garbelix.sdk.jarvis.utils.JDeviceUtil
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * SDK的文件日志输出
 * 外部存储的包名目录下存在jarvis_log_open.txt时才写入日志文件
 */
class JFileLogAdapter(val context: Context) : JBaseLogAdapter() {

    private lateinit var handler: Handler

    private var enable: Boolean = false

    init {
        try {
            // This filter replaces the base default, so while enable is false nothing reaches
            // logAfterFilter and the uninitialized handler is never touched.
            filter = object : JLogFilter {
                override fun onValid(logEntity: JLogEntity): Boolean {
                    return enable
                }
            }
            val packageName = JDeviceUtil.getAppPackageName(context)
            if (!packageName.isNullOrEmpty()) {
                val folder = Environment.getExternalStorageDirectory().absolutePath + File.separator +
                        packageName + File.separator
                val openFlag = folder + "jarvis_log_open.txt"
                if (File(openFlag).exists()) {
                    // The yyyyMMddHHmm pattern gives a 12-digit stamp, so the file name is
                    // jarvis_log_ followed by those digits and .txt, and every line from this
                    // instance goes to that one file.
                    val stamp = SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(Date())
                    val fileName = String.format("jarvis_log_%s.txt", stamp)
                    val thread = HandlerThread("GPC_FileLogger_Thread")
                    thread.start()
                    handler = WriteHandler(thread.looper, folder + fileName)
                    enable = true
                }else{
                    enable = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            enable = false
        }
    }

    override fun logAfterFilter(logEntity: JLogEntity) {
        val msg = handler.obtainMessage(0, getLogMessage(logEntity))
        handler.sendMessage(msg)
    }

    class WriteHandler(looper :Looper, var filePath:String) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                // Each message opens the file in append mode, writes one line ending in a newline
                // and closes the file again; any failure silently drops that line.
                val content = msg.obj as String
                var writer: FileWriter? = null
                val file = File(filePath)
                if (!file.exists()) {
                    file.createNewFile()
                }
                try {
                    writer = FileWriter(file, true) // 指定可以追加
                    writer.append(content + "\n")
                    writer.flush()
                    writer.close()
                } catch (io: IOException) {
                    writer?.let {
                        try {
                            it.flush()
                            it.close()
                        } catch (e: IOException) {
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

    }
}
