/*
 * Routes messages from the level helpers and the core and protocol entry points to Android logcat
 * and to registered listeners. Printing happens when the system-property debug flag or
 * remoteLogEnable is on, or when the matching enable flag is set and the level passes logFilter.
 * Listeners are notified of every message either way. That delivery first hops to a lazily started
 * daemon worker thread, then posts to each listener's own Handler.
 */
package com.galvivo.core

import android.annotation.SuppressLint
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

object Logger {
    private const val TAG = "Hive"
    private const val MAX_LENGTH = 3072

    /**
     * Read once, on first use, so later changes to the system property are not seen until the
     * process restarts.
     */
    private val debugEnable: Boolean by lazy {
        isDebugProp()
    }

    // debugMode(logEnable) 또는 각 로그가 활성화 되었을때 로그를 출력한다.
    var logEnable = false
    fun setCoreLogEnable(value: Boolean) { coreLogEnable = value }
    /**
     * Renaming the generated setter keeps it from clashing on the JVM with the explicit
     * setCoreLogEnable above.
     */
    @set:JvmName("coreLogEnableValue")
    var coreLogEnable = false
    var remoteLogEnable = false
    /**
     * The new filter values are printed before assignment, bypassing every enable flag.
     */
    var logFilter = LogFilter()
        set(value) {
            printLog(LogType.Debug, "HiveCore", "[HiveCore] logFilter core: ${value.coreLog}, service: ${value.serviceLog}")
            field = value
        }

    /**
     * Filtering compares ordinals, so declaration order matters. With a filter of Warning (3),
     * Debug (1) is dropped and Error (4) prints. A None message passes a None filter, but
     * outputLog prints nothing for it.
     */
    enum class LogType {
        Verbose,
        Debug,
        Info,
        Warning,
        Error,
        None
    }

    class LogFilter {
        var coreLog: LogType = LogType.Verbose
        var serviceLog: LogType = LogType.Verbose
    }

    interface OnLoggerListener {
        fun onLogEvent(type: LogType, tag: String, message: String)
    }

    private val listenerMap = ConcurrentHashMap<OnLoggerListener, Handler>()
    private val logThread: HandlerThread by lazy {
        HandlerThread("logWorkerThread").apply {
            isDaemon = true
            start()
        }
    }

    /**
     * Re-adding the same listener replaces its Handler.
     */
    fun addListener(listener: OnLoggerListener?, handler: Handler = Handler(Looper.getMainLooper())) {
        listener ?: return
        listenerMap[listener] = handler
    }

    fun removeAllListener() {
        listenerMap.clear()
    }
    fun removeListener(listener: OnLoggerListener?) {
        listener ?: return
        listenerMap.remove(listener)
    }

    // debug.hive.app 시스템 프로퍼티가 현재 앱 식별자와 같으면 디버그 로그를 켠다.
    @SuppressLint("PrivateApi")
    private fun isDebugProp(): Boolean {
        // A mismatch returns false directly from isDebugProp. A reflection failure is logged and
        // falls back to false.
        return runCatching {
            val clazz: Class<*> = Class.forName("android.os.SystemProperties")
            val getProperty: Method = clazz.getMethod("get", String::class.java, String::class.java)
            getProperty.invoke(clazz, "debug.hive.app", "").let {
                if (Product.appIdentifier == it) {
                    Log.d(TAG, "debug.hive.app: ($it) enabled.")
                    return@runCatching true
                }
            }
            return false
        }.onFailure {
            Log.d(TAG, "debug.hive.app: failed : $it")
        }.getOrDefault(false)
    }

    fun e(message: String?) { e(null, message)}
    fun w(message: String?) { w(null, message)}
    fun i(message: String?) { i(null, message)}
    fun d(message: String?) { d(null, message)}
    fun v(message: String?) { v(null, message)}

    fun e(tag: String?, message: String?) { log(LogType.Error, tag, message) }
    fun w(tag: String?, message: String?) { log(LogType.Warning, tag, message) }
    fun i(tag: String?, message: String?) { log(LogType.Info, tag, message) }
    fun d(tag: String?, message: String?) { log(LogType.Debug, tag, message) }
    fun v(tag: String?, message: String?) { log(LogType.Verbose, tag, message) }

    internal fun coreLog(message: String, type: LogType = LogType.Debug) {
        val newMessage = "[HiveCore] $message"
        // Core and protocol messages are gated by coreLog, while plain messages use serviceLog.
        val condition = coreLogEnable && type.ordinal >= logFilter.coreLog.ordinal
        if (debugEnable || remoteLogEnable || condition) {
            printLog(type, "HiveCore", newMessage)
        }
        // Listeners receive Verbose here whatever level was printed, unlike log, which forwards
        // the real type.
        sendLogEvent(LogType.Verbose, "HiveCore", newMessage)
    }

    fun protocolLog(message: String, type: LogType = LogType.Debug) {
        val newMessage = "[HiveProtocol] $message"
        val condition = coreLogEnable && type.ordinal >= logFilter.coreLog.ordinal
        if (debugEnable || remoteLogEnable || condition) {
            printLog(type, "HiveProtocol", newMessage)
        }
        sendLogEvent(LogType.Verbose, "HiveProtocol", newMessage)
    }

    @JvmName("protocolLogOf") fun String.protocolLog(type: LogType = LogType.Debug) = protocolLog(this, type)

    private fun log(type: LogType = LogType.Debug, tag: String?, message: String? = "(null)") {
        val logTag = if (tag.isNullOrBlank()) TAG else "$TAG/$tag"
        val logMessage = (message ?: "(null)")
        // Either logEnable or coreLogEnable lets service messages through the serviceLog level
        // check.
        val condition = (logEnable || coreLogEnable) && (type.ordinal >= logFilter.serviceLog.ordinal)
        if (debugEnable || remoteLogEnable || condition) {
            printLog(type, logTag, logMessage)
        }
        sendLogEvent(type, logTag, logMessage)
    }

    private fun outputLog(type: LogType, logTag: String, message: String) {
        when (type) {
            LogType.Verbose -> Log.v(logTag, message)
            LogType.Debug -> Log.d(logTag, message)
            LogType.Info -> Log.i(logTag, message)
            LogType.Warning -> Log.w(logTag, message)
            LogType.Error -> Log.e(logTag, message)
            LogType.None -> Unit
        }
    }

    private fun printLog(type: LogType, logTag: String, message: String) {
        // Splits into MAX_LENGTH pieces. A 7000-character message prints as 0–3072, 3072–6144 and
        // 6144–7000, which is three calls.
        if (message.length > MAX_LENGTH) {
            val length = message.length
            var offset = 0
            do {
                val end = offset + MAX_LENGTH
                outputLog(type, logTag, message.substring(offset, if (end < length) end else length))
                offset = end
            } while (offset < length)
        }
        else {
            outputLog(type, logTag, message)
        }
    }
    private fun sendLogEvent(type: LogType, tag: String, message: String) {
        // With no listeners, returning early avoids starting the worker thread.
        if (listenerMap.isEmpty()) return
        // 리스너 이벤트는 별도의 WorkThread 에서 전달한다.
        Handler(logThread.looper).post {
            // Each post is wrapped so that one failing Handler does not stop the rest. Exceptions
            // thrown inside onLogEvent run later on the target thread and are not caught here.
            runCatching {
                listenerMap.forEach {
                    runCatching {
                        it.value.post {
                            it.key.onLogEvent(type, tag, message)
                        }
                    }
                }
            }
        }
    }
}
