/*
 * Writes analytics records to the database off the caller's thread. log wraps the context and
 * record in a message with what 1 and sends it to one lazily created handler on its own
 * HandlerThread. On that thread handleMessage adds device and app info to the record and inserts
 * it through DaDatabase's daDao. Because one looper handles every message, inserts run one at a
 * time in the order log was called.
 */
package cn.melvera.xin.log

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

/**
 * @desc: 数据分析入库
 */
class LogManager {

    private class LogHandler private constructor(looper: Looper) : Handler(looper) {
        companion object {
            @Volatile
            private var instance: LogHandler? = null

            fun getInstance(): LogHandler? {
                if (null == instance) {
                    // Double-checked locking on the @Volatile field makes sure only one
                    // HandlerThread and handler are created, even under concurrent first calls.
                    synchronized(LogHandler::class) {
                        if (null == instance) {
                            val logHandlerThread = HandlerThread("LogHandlerThread")
                            logHandlerThread.start()
                            val looper = logHandlerThread.looper
                            instance = LogHandler(looper)
                        }
                    }
                }
                return instance
            }
        }

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // obj holds the pair [Context, DataAnalysis] built by log, and messages with any other
            // what are ignored.
            if (msg != null && 1 == msg.what) {
                val objData = msg.obj as Array<*>
                val context = objData[0] as Context
                val da = objData[1] as DataAnalysis
                da.setDeviceAppInfo(context)
                // If no database instance is returned, the record is dropped without an error.
                val daDao = DaDatabase.getInstance(context)?.daDao
                daDao?.insert(da)
            }
        }
    }

    companion object {
        /**
         * 日志入库
         */
        fun log(context: Context, da: DataAnalysis) {
            LogHandler.getInstance()?.obtainMessage(1, arrayOf(context, da))?.sendToTarget()
        }
    }
}
